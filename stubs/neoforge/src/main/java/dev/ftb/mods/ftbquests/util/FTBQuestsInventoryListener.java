// Stand-in for FTB Quests' FTBQuestsInventoryListener, not the real mod: submits item tasks for a player's team.
package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class FTBQuestsInventoryListener {
    /**
     * Stub only: the host sets this, where FTB Quests asks the FTB Teams API; while null, detect
     * does nothing.
     */
    public static TeamManager teamManager;

    public static void detect(ServerPlayer player, ItemStack craftedItem, long excludedTask) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || teamManager == null) return;
        Optional<Team> team = teamManager.getTeamForPlayer(player);
        if (team.isEmpty()) return;
        TeamData data = file.getOrCreateTeamData(team.get().getId());
        for (Task task : craftedItem.isEmpty() ? file.getSubmitTasks() : file.getCraftingTasks()) {
            if (task.id != excludedTask && data.canStartTasks(task.getQuest())) task.submitTask(data, player, craftedItem);
        }
    }
}
