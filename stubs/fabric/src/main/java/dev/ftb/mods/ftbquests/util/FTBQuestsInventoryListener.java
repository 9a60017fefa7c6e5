// Stand-in for FTB Quests's FTBQuestsInventoryListener, not the real mod: checks crafted/held items against tasks.
package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import java.util.Optional;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class FTBQuestsInventoryListener {
    private FTBQuestsInventoryListener() {
    }

    public static void detect(class_3222 player, class_1799 craftedItem, long excludedTask) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) return;
        Optional<Team> team = TeamManager.INSTANCE.getTeamForPlayer(player);
        if (team.isEmpty()) return;
        TeamData data = file.getOrCreateTeamData(team.get().getId());
        for (Task task : craftedItem.method_7960() ? file.getSubmitTasks() : file.getCraftingTasks()) {
            if (task.id != excludedTask && data.canStartTasks(task.getQuest())) task.submitTask(data, player, craftedItem);
        }
    }
}
