/*
 * Keeps ClientQuestFile's shadowed selfTeamData pointed at the local player's personal team data
 * while independent mode and setting_ftb = 1 hold. The swap runs after onReplaced finishes and
 * before refreshGui does its own work. Both a newly installed quest file and each GUI refresh
 * therefore see personal data.
 */
package cn.dalsatia.friendship.neoforge.client.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeConfig;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 独立模式下让任务界面固定显示当前玩家自己的 TeamData。
 */
@Mixin(ClientQuestFile.class)
public class MixinClientQuestFileSelfTeamData {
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
        if (!FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()) {
            return;
        }
        int ftbSetting = FriendshipNeoForgeClientState.playerSettings.getOrDefault("setting_ftb", 1);
        if (ftbSetting != 1) {
            return;
        }

        LocalPlayer player = Minecraft.getInstance().player;
        // Outside a world there is no local player and so no UUID to look up.
        if (player == null) {
            return;
        }
        BaseQuestFile self = (BaseQuestFile) (Object) this;
        TeamData personalData = self.getNullableTeamData(player.getUUID());
        // With no personal entry, the current selfTeamData is kept rather than cleared.
        if (personalData != null) {
            selfTeamData = personalData;
        }
    }
}
