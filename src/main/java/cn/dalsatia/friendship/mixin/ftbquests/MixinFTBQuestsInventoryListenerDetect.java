/*
 * Makes FTBQuestsInventoryListener.detect submit tasks against per-player data for players whose
 * setting_ftb value is 1. The HEAD hook picks a task list, loads the player's personal TeamData,
 * submits each eligible task inside withPlayerContext, and cancels the original. The redirect
 * changes the team lookup in the original body, which runs only when the HEAD hook returns without
 * cancelling.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.FTBQuestsInventoryListener;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FTBQuestsInventoryListener.class)
public class MixinFTBQuestsInventoryListenerDetect {
    @Inject(method = "detect", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$detectPersonalTeamData(class_3222 player, class_1799 craftedItem, long excludedTask, CallbackInfo ci) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || FriendshipManager.getPlayerSetting(player, "setting_ftb", 1) != 1) {
            return;
        }

        // craftedItem.method_7960() selects the list: when true the submit tasks are scanned,
        // otherwise the crafting tasks.
        List<Task> tasks = craftedItem.method_7960() ? file.getSubmitTasks() : file.getCraftingTasks();
        // An empty list cancels at once, so the original detect is skipped too.
        if (tasks.isEmpty()) {
            ci.cancel();
            return;
        }

        TeamData teamData = file.getOrCreateTeamData(player.method_5667());
        // Null or locked personal data also cancels, so no task gets submitted through the team
        // path instead.
        if (teamData == null || teamData.isLocked()) {
            ci.cancel();
            return;
        }

        file.withPlayerContext(player, () -> {
            for (Task task : tasks) {
                // The task whose id equals excludedTask is skipped, as are tasks whose quest the
                // personal data cannot start yet.
                if (task.id != excludedTask && teamData.canStartTasks(task.getQuest())) {
                    // This uses the three-argument submitTask that carries craftedItem.
                    task.submitTask(teamData, player, craftedItem);
                }
            }
        });
        ci.cancel();
    }

    /**
     * The original detect body runs only when the HEAD hook above returned without cancelling.
     * With setting_ftb 1, this branch is reached only when ServerQuestFile.INSTANCE was null
     * there.
     */
    @Redirect(method = "detect",
            at = @At(value = "INVOKE",
                    target = "Ldev/ftb/mods/ftbteams/api/TeamManager;getTeamForPlayer(Lnet/minecraft/class_3222;)Ljava/util/Optional;"),
            remap = false)
    private static Optional<Team> redirectGetTeamForPlayer(TeamManager manager, class_3222 player) {
        if (FriendshipManager.getPlayerSetting(player, "setting_ftb", 1) == 1) {
            // The lookup goes by the player's method_5667 id rather than by the player object.
            return manager.getTeamForPlayerID(player.method_5667());
        }
        return manager.getTeamForPlayer(player);
    }
}
