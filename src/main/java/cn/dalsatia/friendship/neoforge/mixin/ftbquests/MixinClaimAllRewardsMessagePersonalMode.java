/*
 * Takes over FTB Quests' claim-all-rewards packet when the player's setting_ftb value is 1, which
 * is also the fallback passed to the lookup. For those players it claims against data keyed by the
 * player's own UUID instead of their FTB team. The player is resolved from the opaque packet
 * context through the bridge, the work is queued on that context, and the original handler is
 * cancelled. If the player cannot be resolved or has another setting, the packet falls through to
 * FTB's handling.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsPacketContextBridge;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsSyncHelper;

import dev.ftb.mods.ftbquests.net.ClaimAllRewardsMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClaimAllRewardsMessage.class)
public class MixinClaimAllRewardsMessagePersonalMode {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$claimAllPersonalRewards(ClaimAllRewardsMessage message, @Coerce Object context,
            CallbackInfo ci) {
        ServerPlayer player = FTBQuestsPacketContextBridge.getPlayer(context);
        if (player != null && FriendshipNeoForgePlayerSettings.get(player, "setting_ftb", 1) == 1) {
            FTBQuestsPacketContextBridge.queue(context, () -> {
                ServerQuestFile file = ServerQuestFile.INSTANCE;
                // The quest file can be missing when the queued task runs; then nothing is claimed
                // and no sync is sent.
                if (file == null) {
                    return;
                }
                TeamData personalData = file.getOrCreateTeamData(player.getUUID());
                file.forAllQuests(quest -> {
                    // Only completed quests contribute, and rewards marked as excluded from
                    // claim-all are skipped.
                    if (personalData.isCompleted(quest)) {
                        quest.getRewards().stream()
                                .filter(reward -> !reward.getExcludeFromClaimAll())
                                .forEach(reward -> personalData.claimReward(player, reward, true));
                    }
                });
                // A single sync after the whole loop pushes the updated personal data to the
                // client.
                FTBQuestsSyncHelper.syncTeamData(player);
            });
            // Cancelled right after queueing, so FTB's own handler never runs for this packet.
            ci.cancel();
        }
    }
}
