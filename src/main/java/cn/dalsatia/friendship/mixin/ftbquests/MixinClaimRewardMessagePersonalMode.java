/*
 * Replaces the handling of ClaimRewardMessage for players whose setting_ftb value is 1. The
 * original handler is cancelled, and a queued task claims the requested reward against the
 * player's own TeamData. The reward is claimed only if that data marks its quest completed. A
 * missing quest file or an unknown reward id ends the task without a sync. Otherwise the data is
 * synced back even when nothing was claimed.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;
import cn.dalsatia.friendship.integration.FTBQuestsPacketContextBridge;
import cn.dalsatia.friendship.integration.FTBQuestsPersonalSync;

import dev.ftb.mods.ftbquests.net.ClaimRewardMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClaimRewardMessage.class)
public class MixinClaimRewardMessagePersonalMode {

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$claimPersonalReward(ClaimRewardMessage message, @Coerce Object context, CallbackInfo ci) {
        class_3222 player = FTBQuestsPacketContextBridge.getPlayer(context);
        if (player == null || FriendshipManager.getPlayerSetting(player, "setting_ftb", 1) != 1) {
            return;
        }

        FTBQuestsPacketContextBridge.queue(context, () -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            if (file == null) {
                return;
            }

            Reward reward = file.getReward(message.id());
            // An unknown message id ends here, before any personal data is created.
            if (reward == null) {
                return;
            }

            TeamData personalData = file.getOrCreateTeamData(player.method_5667());
            // The completion check uses the personal data, so a quest finished only by the
            // player's team does not qualify.
            if (personalData.isCompleted(reward.getQuest())) {
                personalData.claimReward(player, reward, message.shouldNotify());
            }
            // This sync runs whether or not the claim above happened, so the client sees the
            // current personal state.
            FTBQuestsPersonalSync.syncTeamData(player);
        });
        ci.cancel();
    }
}
