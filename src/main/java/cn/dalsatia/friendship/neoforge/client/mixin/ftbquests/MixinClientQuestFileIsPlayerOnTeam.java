/*
 * Under the same config and setting_ftb checks as the other quest mixins, overrides isPlayerOnTeam
 * at its start. A player then counts as on a team only when that team data's id equals the
 * player's own UUID.
 */
package cn.dalsatia.friendship.neoforge.client.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeConfig;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 独立模式下只把当前玩家自己的 TeamData 视为可用数据。
 */
@Mixin(ClientQuestFile.class)
public class MixinClientQuestFileIsPlayerOnTeam {
    @Inject(method = "isPlayerOnTeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void onIsPlayerOnTeam(Player player, TeamData teamData, CallbackInfoReturnable<Boolean> cir) {
        if (!FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()) {
            return;
        }
        int ftbSetting = FriendshipNeoForgeClientState.playerSettings.getOrDefault("setting_ftb", 1);
        if (ftbSetting != 1) {
            return;
        }

        // Any team data whose id differs from the player's UUID is reported as not the player's,
        // and the original check never runs.
        cir.setReturnValue(player.getUUID().equals(teamData.getTeamId()));
    }
}
