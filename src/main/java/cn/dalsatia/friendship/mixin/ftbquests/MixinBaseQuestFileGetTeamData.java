/*
 * Sends BaseQuestFile team-data lookups to per-player data for any class_3222 whose setting_ftb
 * value is 1, which is also the fallback passed to getPlayerSetting. Both hooks return
 * getOrCreateTeamData keyed by the player's method_5667 id in place of the team lookup. Players
 * with another setting value and entities that are not class_3222 fall through to the original
 * method. getTeamData also falls through when field_9236 on method_37908() is true.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BaseQuestFile.class)
public class MixinBaseQuestFileGetTeamData {

    @SuppressWarnings("unused")
    @Inject(method = "getTeamData", at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetTeamData(class_1657 player, CallbackInfoReturnable<Optional<TeamData>> cir) {
        // This guard comes before the class_3222 check, so those players never reach the
        // personal-data path.
        if (player.method_37908().field_9236) {
            return;
        }
        if (!(player instanceof class_3222 serverPlayer) || FriendshipManager.getPlayerSetting(serverPlayer, "setting_ftb", 1) != 1) {
            return;
        }

        BaseQuestFile self = (BaseQuestFile) (Object) this;
        // The result is always a present Optional, because the data is created when missing rather
        // than looked up.
        cir.setReturnValue(Optional.of(self.getOrCreateTeamData(player.method_5667())));
    }

    /**
     * The explicit descriptor pins the class_1297 overload. The call below passes the method_5667
     * id, so it selects a different overload and does not re-enter this hook.
     */
    @Inject(method = "getOrCreateTeamData(Lnet/minecraft/class_1297;)Ldev/ftb/mods/ftbquests/quest/TeamData;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void friendship$getPersonalTeamData(class_1297 entity, CallbackInfoReturnable<TeamData> cir) {
        if (!(entity instanceof class_3222 serverPlayer)) {
            return;
        }
        if (FriendshipManager.getPlayerSetting(serverPlayer, "setting_ftb", 1) != 1) {
            return;
        }
        BaseQuestFile self = (BaseQuestFile) (Object) this;
        cir.setReturnValue(self.getOrCreateTeamData(serverPlayer.method_5667()));
    }
}
