// Stand-in for FTB Quests's Task, not the real mod: submitting it completes its quest for the team.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public class Task {
    public final long id;
    private final Quest quest;
    public final boolean submitType;

    public Task(long id, Quest quest, boolean submitType) {
        this.id = id;
        this.quest = quest;
        this.submitType = submitType;
    }

    public Quest getQuest() {
        return quest;
    }

    public void submitTask(TeamData teamData, class_3222 player, class_1799 craftedItem) {
        if (teamData.canStartTasks(quest)) teamData.completed.add(quest.id);
    }

    public void submitTask(TeamData teamData, class_3222 player) {
        submitTask(teamData, player, class_1799.field_8037);
    }
}
