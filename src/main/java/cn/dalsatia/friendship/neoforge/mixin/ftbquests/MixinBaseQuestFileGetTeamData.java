/*
 * Intercepts the quest file's two team-data lookups for server players so each player gets data
 * keyed by their own UUID instead of the normal result. Both handlers run at method entry, read
 * the player's "setting_ftb" value, and act only when it equals 1; any other value, a client-side
 * call or a non-ServerPlayer lets the original method run. When acting, they cancel the original
 * and return getOrCreateTeamData(UUID) with the player's UUID.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForge;
import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BaseQuestFile.class)
public class MixinBaseQuestFileGetTeamData {

    @Inject(method = "getTeamData",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetTeamData(Player player, CallbackInfoReturnable<Optional<TeamData>> cir) {
        // Client-side lookups skip the redirect and keep their normal result.
        if (player.level().isClientSide) return;
        if (player instanceof ServerPlayer sp) {
            if (FriendshipNeoForgePlayerSettings.get(sp, "setting_ftb", 1) != 1) return;

            FriendshipNeoForge.LOGGER.info("MixinBaseQuestFileGetTeamData: getTeamData(Player) redirect {} to personal",
                    player.getName().getString());
            // The double cast is needed because this class is not a BaseQuestFile subtype at
            // compile time.
            BaseQuestFile self = (BaseQuestFile) (Object) this;
            cir.setReturnValue(Optional.of(self.getOrCreateTeamData(player.getUUID())));
        }
    }

    @Inject(method = "getOrCreateTeamData(Lnet/minecraft/world/entity/Entity;)Ldev/ftb/mods/ftbquests/quest/TeamData;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void friendship$getPersonalTeamData(Entity entity, CallbackInfoReturnable<TeamData> cir) {
        if (entity instanceof ServerPlayer sp) {
            if (FriendshipNeoForgePlayerSettings.get(sp, "setting_ftb", 1) != 1) return;

            FriendshipNeoForge.LOGGER.info("MixinBaseQuestFileGetTeamData: getOrCreateTeamData(Entity) redirect {} to personal",
                    sp.getName().getString());
            BaseQuestFile self = (BaseQuestFile) (Object) this;
            // The UUID overload has a different descriptor from the injected Entity one, so this
            // call is not intercepted again.
            cir.setReturnValue(self.getOrCreateTeamData(sp.getUUID()));
        }
    }
}
