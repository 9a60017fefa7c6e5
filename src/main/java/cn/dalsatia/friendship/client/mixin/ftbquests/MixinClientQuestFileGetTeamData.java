/*
 * Replaces FTB Quests' client team-data lookup with one keyed by the player's own UUID. This
 * happens while setting_ftb is 1, which is also the value used when the setting is absent. With
 * any other value the hook does nothing and the library's own lookup runs.
 */
package cn.dalsatia.friendship.client.mixin.ftbquests;

import cn.dalsatia.friendship.FriendshipClient;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 设置开启时，让 FTB Quests 客户端按玩家自身 UUID 取个人队伍数据。
 */
@Environment(EnvType.CLIENT)
@Mixin(ClientQuestFile.class)
public class MixinClientQuestFileGetTeamData {
	/**
	 * remap = false, because the target method belongs to FTB Quests rather than the remapped game
	 * classes.
	 */
	@Inject(method = "getTeamData", at = @At("HEAD"), cancellable = true, remap = false)
	private void onGetTeamData(class_1657 player, CallbackInfoReturnable<Optional<TeamData>> cir) {
		if (FriendshipClient.PLAYER_SETTINGS.getOrDefault("setting_ftb", 1) == 1) {
			BaseQuestFile self = (BaseQuestFile) (Object) this;
			// Optional.ofNullable turns a null lookup into an empty Optional, so callers never
			// receive null.
			cir.setReturnValue(Optional.ofNullable(self.getNullableTeamData(player.method_5667())));
		}
	}
}
