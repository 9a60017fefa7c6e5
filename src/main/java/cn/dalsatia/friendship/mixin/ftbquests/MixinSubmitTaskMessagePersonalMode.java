/*
 * Replaces SubmitTaskMessage handling for players whose setting_ftb value is 1. The original
 * handler is cancelled, and a queued task submits the task against the player's personal TeamData
 * inside withPlayerContext. A missing quest file, locked data, an unknown task id, or a quest that
 * cannot be started ends the task with no sync.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;
import cn.dalsatia.friendship.integration.FTBQuestsPacketContextBridge;
import cn.dalsatia.friendship.integration.FTBQuestsPersonalSync;

import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SubmitTaskMessage.class)
public class MixinSubmitTaskMessagePersonalMode {

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$submitPersonalTask(SubmitTaskMessage message, @Coerce Object context, CallbackInfo ci) {
        class_3222 player = FTBQuestsPacketContextBridge.getPlayer(context);
        if (player == null || FriendshipManager.getPlayerSetting(player, "setting_ftb", 1) != 1) {
            return;
        }

        FTBQuestsPacketContextBridge.queue(context, () -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            if (file == null) {
                return;
            }

            TeamData personalData = file.getOrCreateTeamData(player.method_5667());
            // Locked personal data ends the task; the original handler is already cancelled, so
            // the submission is dropped.
            if (personalData.isLocked()) {
                return;
            }

            Task task = file.getTask(message.taskId());
            if (task != null && personalData.canStartTasks(task.getQuest())) {
                file.withPlayerContext(player, () -> task.submitTask(personalData, player));
                // The sync runs only after an actual submit, unlike the claim handlers, which sync
                // unconditionally.
                FTBQuestsPersonalSync.syncTeamData(player);
            }
        });
        ci.cancel();
    }
}
