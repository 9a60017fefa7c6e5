/*
 * Takes over FTB Quests' handling of a task-submit packet for players whose "setting_ftb" value is
 * 1. The hook resolves the sending player from the packet context, queues work on that context,
 * and cancels the stock handler. The queued work submits the task against quest data keyed by the
 * player's own UUID instead of the team's, then resyncs. Packets without a resolvable player, or
 * from players with another value, fall through to the normal handler.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsPacketContextBridge;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsSyncHelper;

import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SubmitTaskMessage.class)
public class MixinSubmitTaskMessagePersonalMode {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$submitPersonalTask(SubmitTaskMessage message, @Coerce Object context, CallbackInfo ci) {
        ServerPlayer player = FTBQuestsPacketContextBridge.getPlayer(context);

        if (player == null || FriendshipNeoForgePlayerSettings.get(player, "setting_ftb", 1) != 1) {
            return;
        }

        // The submission runs later through the context's queue, so the quest file is read inside
        // the task and the task is skipped if it is null at that point.
        FTBQuestsPacketContextBridge.queue(context, () -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            if (file == null) {
                return;
            }

            // Data is looked up or created under the player's UUID, which gives each player their
            // own progress record separate from any team.
            TeamData personalData = file.getOrCreateTeamData(player.getUUID());
            if (personalData.isLocked()) {
                return;
            }

            Task task = file.getTask(message.taskId());
            if (task != null && personalData.canStartTasks(task.getQuest())) {
                // After a successful submit the player's team data is resynced so their view
                // reflects the new progress.
                file.withPlayerContext(player, () -> task.submitTask(personalData, player));
                FTBQuestsSyncHelper.syncTeamData(player);
            }
        });
        // Cancelling happens right after queueing, before the queued work runs, so the stock
        // handler is suppressed even when that work later returns early.
        ci.cancel();
    }
}
