/*
 * Narrows TeamData.getOnlineMembers on the server. When the data's team id is also the UUID of an
 * online player whose "setting_ftb" value is 1, the method returns a list holding only that
 * player. In every other case the hook does nothing and the original method computes the members.
 * This matches the per-player data that the task-submit hook creates under a player's UUID.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TeamData.class)
public abstract class MixinTeamDataGetOnlineMembers {
    @Shadow(remap = false)
    public abstract UUID getTeamId();

    @Shadow(remap = false)
    public abstract BaseQuestFile getFile();

    @Inject(method = "getOnlineMembers", at = @At("HEAD"), cancellable = true, remap = false)
    private void friendship$getPersonalOnlineMembers(CallbackInfoReturnable<Collection<ServerPlayer>> cir) {
        BaseQuestFile file = getFile();

        if (file instanceof ServerQuestFile serverQuestFile) {
            // The team id is looked up as a player UUID, so this only finds someone when the data
            // was keyed on a player, such as the per-player records.
            ServerPlayer p = serverQuestFile.server.getPlayerList().getPlayer(getTeamId());

            if (p != null && FriendshipNeoForgePlayerSettings.get(p, "setting_ftb", 1) == 1) {
                // Setting a return value in this cancellable HEAD injection skips the original
                // method body.
                cir.setReturnValue(List.of(p));
            }
        }
    }
}
