/*
 * While setting_ftb is 1, or unset, answers FTB Quests' team-membership check with a single
 * comparison. Otherwise the library's check is left to run.
 */
package cn.dalsatia.friendship.client.mixin.ftbquests;

import cn.dalsatia.friendship.FriendshipClient;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 设置开启时，客户端判断玩家是否在队伍上只认可其自己的个人队伍。
 */
@Environment(EnvType.CLIENT)
@Mixin(ClientQuestFile.class)
public class MixinClientQuestFileIsPlayerOnTeam {
	@Inject(method = "isPlayerOnTeam", at = @At("HEAD"), cancellable = true, remap = false)
	private void onIsPlayerOnTeam(class_1657 player, TeamData teamData, CallbackInfoReturnable<Boolean> cir) {
		if (FriendshipClient.PLAYER_SETTINGS.getOrDefault("setting_ftb", 1) == 1) {
			// Membership becomes equality between the player's UUID and the team id. A player on a
			// team whose id is a different UUID is reported as not on it.
			cir.setReturnValue(player.method_5667().equals(teamData.getTeamId()));
		}
	}
}
