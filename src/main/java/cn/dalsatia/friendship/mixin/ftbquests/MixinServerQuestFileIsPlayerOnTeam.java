/*
 * Narrows ServerQuestFile.isPlayerOnTeam for class_3222 players whose setting_ftb value is 1.
 * Membership then means only that the player's method_5667 id equals the TeamData team id.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerQuestFile.class)
public class MixinServerQuestFileIsPlayerOnTeam {

    @SuppressWarnings("unused")
    @Inject(method = "isPlayerOnTeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void onIsPlayerOnTeam(class_1657 player, TeamData teamData, CallbackInfoReturnable<Boolean> cir) {
        if (player instanceof class_3222 serverPlayer) {
            if (FriendshipManager.getPlayerSetting(serverPlayer, "setting_ftb", 1) == 1) {
                // Example: a player in a team whose id differs from their own gets false here,
                // even though the original check might return true.
                cir.setReturnValue(player.method_5667().equals(teamData.getTeamId()));
            }
        }
    }
}
