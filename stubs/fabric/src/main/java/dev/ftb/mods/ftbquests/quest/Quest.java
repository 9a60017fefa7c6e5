// Stand-in for FTB Quests's Quest, not the real mod: its tasks and rewards.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import java.util.ArrayList;
import java.util.List;

public class Quest {
    public final long id;
    public final List<Task> tasks = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();

    public Quest(long id) {
        this.id = id;
    }

    public List<Reward> getRewards() {
        return rewards;
    }
}
