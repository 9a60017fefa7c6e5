/*
 * Changes the quest file's team-membership check for server players with setting_ftb of 1. For
 * them, a team data entry counts as theirs only if its team id equals their UUID. Other players
 * get the original check.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerQuestFile.class)
public class MixinServerQuestFileIsPlayerOnTeam {
    @Inject(method = "isPlayerOnTeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void onIsPlayerOnTeam(Player player, TeamData teamData, CallbackInfoReturnable<Boolean> cir) {
        if (player instanceof ServerPlayer serverPlayer
                && FriendshipNeoForgePlayerSettings.get(serverPlayer, "setting_ftb", 1) == 1) {
            // The result is returned without running the original, so FTB team membership is never
            // consulted for these players.
            cir.setReturnValue(player.getUUID().equals(teamData.getTeamId()));
        }
    }
}
