/*
 * Replaces FTB Quests' inventory detection for players with setting_ftb of 1, submitting crafting
 * or submit tasks against their per-UUID team data. For those players the HEAD injection does the
 * whole job and then cancels the original. For other players it returns early and the original
 * detect runs. The redirect inside detect picks getTeamForPlayerID when the setting is 1 and the
 * normal lookup otherwise. That redirect only matters when the HEAD hook lets the original run,
 * for example when the quest file is null.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.FTBQuestsInventoryListener;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FTBQuestsInventoryListener.class)
public class MixinFTBQuestsInventoryListenerDetect {
    @Inject(method = "detect", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$detectPersonalTeamData(ServerPlayer player, ItemStack craftedItem, long excludedTask,
            CallbackInfo ci) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || FriendshipNeoForgePlayerSettings.get(player, "setting_ftb", 1) != 1) {
            return;
        }

        // An empty crafted stack means a submit scan rather than a crafting event, so the submit
        // task list is used.
        List<Task> tasks = craftedItem.isEmpty() ? file.getSubmitTasks() : file.getCraftingTasks();
        // With nothing to check, the original is cancelled too rather than left to run.
        if (tasks.isEmpty()) {
            ci.cancel();
            return;
        }

        TeamData teamData = file.getOrCreateTeamData(player.getUUID());
        // A missing or locked personal entry cancels without submitting anything.
        if (teamData == null || teamData.isLocked()) {
            ci.cancel();
            return;
        }

        // Tasks are submitted inside the file's player context. The task whose id equals
        // excludedTask is skipped, as is any task whose quest cannot be started yet.
        file.withPlayerContext(player, () -> {
            for (Task task : tasks) {
                if (task.id != excludedTask && teamData.canStartTasks(task.getQuest())) {
                    task.submitTask(teamData, player, craftedItem);
                }
            }
        });
        ci.cancel();
    }

    @Redirect(
            method = "detect",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbteams/api/TeamManager;getTeamForPlayer(Lnet/minecraft/server/level/ServerPlayer;)Ljava/util/Optional;"),
            remap = false)
    private static Optional<Team> redirectGetTeamForPlayer(TeamManager manager, ServerPlayer player) {
        if (FriendshipNeoForgePlayerSettings.get(player, "setting_ftb", 1) == 1) {
            return manager.getTeamForPlayerID(player.getUUID());
        }
        return manager.getTeamForPlayer(player);
    }
}
