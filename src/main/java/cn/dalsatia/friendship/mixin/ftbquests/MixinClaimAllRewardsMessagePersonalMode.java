/*
 * Replaces the handling of ClaimAllRewardsMessage for players whose setting_ftb value is 1. The
 * original handler is cancelled at once. A task queued through FTBQuestsPacketContextBridge then
 * claims rewards from the player's personal TeamData and sends it back with FTBQuestsPersonalSync.
 * If no player is resolved from the packet context, or the setting differs, the original handler
 * runs unchanged.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;
import cn.dalsatia.friendship.integration.FTBQuestsPacketContextBridge;
import cn.dalsatia.friendship.integration.FTBQuestsPersonalSync;

import dev.ftb.mods.ftbquests.net.ClaimAllRewardsMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClaimAllRewardsMessage.class)
public class MixinClaimAllRewardsMessagePersonalMode {

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$claimAllPersonalRewards(ClaimAllRewardsMessage message, @Coerce Object context, CallbackInfo ci) {
        class_3222 player = FTBQuestsPacketContextBridge.getPlayer(context);
        if (player == null || FriendshipManager.getPlayerSetting(player, "setting_ftb", 1) != 1) {
            return;
        }

        // The claim runs later through the bridge queue, while the cancel below happens now. The
        // original handler is skipped even if the queued task exits early.
        FTBQuestsPacketContextBridge.queue(context, () -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            // If INSTANCE is null when the task runs, nothing is claimed and no sync is sent.
            if (file == null) {
                return;
            }

            TeamData personalData = file.getOrCreateTeamData(player.method_5667());
            file.forAllQuests(quest -> {
                // Only quests this personal data marks completed are claimed; team progress is not
                // consulted.
                if (!personalData.isCompleted(quest)) {
                    return;
                }
                quest.getRewards().stream()
                        .filter(reward -> !reward.getExcludeFromClaimAll())
                        .forEach(reward -> personalData.claimReward(player, reward, true));
            });
            FTBQuestsPersonalSync.syncTeamData(player);
        });
        ci.cancel();
    }
}
