// Stand-in for FTB Quests' Task, not the real mod: submitting it records progress in the team data.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class Task {
    public final long id;
    private final Quest quest;

    public Task(long id, Quest quest) {
        this.id = id;
        this.quest = quest;
    }

    public Quest getQuest() { return quest; }

    public void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem) {
        teamData.completeTask(this);
    }

    public void submitTask(TeamData teamData, ServerPlayer player) {
        submitTask(teamData, player, ItemStack.EMPTY);
    }
}
