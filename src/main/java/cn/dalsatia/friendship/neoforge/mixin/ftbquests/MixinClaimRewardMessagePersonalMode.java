/*
 * Redirects FTB Quests' single-reward claim packet to the player's per-UUID team data when
 * setting_ftb is 1. It resolves the player through the context bridge, queues the claim on the
 * packet context and cancels FTB's handler. Otherwise the packet is handled normally.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsPacketContextBridge;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsSyncHelper;

import dev.ftb.mods.ftbquests.net.ClaimRewardMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClaimRewardMessage.class)
public class MixinClaimRewardMessagePersonalMode {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$claimPersonalReward(ClaimRewardMessage message, @Coerce Object context, CallbackInfo ci) {
        ServerPlayer player = FTBQuestsPacketContextBridge.getPlayer(context);
        if (player != null && FriendshipNeoForgePlayerSettings.get(player, "setting_ftb", 1) == 1) {
            FTBQuestsPacketContextBridge.queue(context, () -> {
                ServerQuestFile file = ServerQuestFile.INSTANCE;
                if (file == null) {
                    return;
                }
                // An unknown reward id ends the task silently without a sync, just as a missing
                // quest file does.
                Reward reward = file.getReward(message.id());
                if (reward == null) {
                    return;
                }
                TeamData personalData = file.getOrCreateTeamData(player.getUUID());
                // The claim only happens when the reward's quest is complete in the personal data;
                // the message's notify flag is passed through.
                if (personalData.isCompleted(reward.getQuest())) {
                    personalData.claimReward(player, reward, message.shouldNotify());
                }
                // Runs whenever the reward exists, even if nothing was claimed, so the client's
                // view is refreshed either way.
                FTBQuestsSyncHelper.syncTeamData(player);
            });
            ci.cancel();
        }
    }
}
