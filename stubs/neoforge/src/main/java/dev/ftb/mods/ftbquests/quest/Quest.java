// Stand-in for FTB Quests' Quest, not the real mod: a quest with its rewards.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.reward.Reward;

public class Quest {
    public final long id;
    private final List<Reward> rewards = new ArrayList<>();

    public Quest(long id) {
        this.id = id;
    }

    public List<Reward> getRewards() { return rewards; }
}
