/*
 * Keeps FTB Quests' client selfTeamData pointed at the local player's personal team data. One
 * private helper runs at the end of onReplaced and at the start of refreshGui, so the swap is done
 * before the GUI code in refreshGui runs. The helper returns without change when setting_ftb is
 * not 1, when there is no local player, or when no data exists for the player's UUID.
 */
package cn.dalsatia.friendship.client.mixin.ftbquests;

import cn.dalsatia.friendship.FriendshipClient;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端任务文件被替换或刷新界面时，若设置开启，优先使用当前玩家的个人队伍数据。
 */
@Environment(EnvType.CLIENT)
@Mixin(ClientQuestFile.class)
public class MixinClientQuestFileSelfTeamData {
	/**
	 * Shadowed so the helper can assign the library's field directly.
	 */
	@Shadow(remap = false)
	public TeamData selfTeamData;

	@Inject(method = "onReplaced", at = @At("TAIL"), remap = false)
	private void friendship$onReplaced(CallbackInfo ci) {
		friendship$usePersonalTeamData();
	}

	@Inject(method = "refreshGui", at = @At("HEAD"), remap = false)
	private void friendship$refreshGui(CallbackInfo ci) {
		friendship$usePersonalTeamData();
	}

	private void friendship$usePersonalTeamData() {
		if (FriendshipClient.PLAYER_SETTINGS.getOrDefault("setting_ftb", 1) != 1) {
			return;
		}
		class_746 player = class_310.method_1551().field_1724;
		if (player == null) {
			return;
		}
		BaseQuestFile self = (BaseQuestFile) (Object) this;
		TeamData personalData = self.getNullableTeamData(player.method_5667());
		// A null lookup leaves the previous selfTeamData in place, so this helper never sets the
		// field to null.
		if (personalData != null) {
			selfTeamData = personalData;
		}
	}
}
