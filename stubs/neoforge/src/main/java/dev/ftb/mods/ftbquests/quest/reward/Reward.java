// Stand-in for FTB Quests' Reward, not the real mod.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;

/**
 * Holds only an id, its quest and the claim-all flag.
 */
public class Reward {
    public final long id;
    private final Quest quest;
    private final boolean excludeFromClaimAll;

    public Reward(long id, Quest quest, boolean excludeFromClaimAll) {
        this.id = id;
        this.quest = quest;
        this.excludeFromClaimAll = excludeFromClaimAll;
        quest.getRewards().add(this);
    }

    public Quest getQuest() { return quest; }
    public boolean getExcludeFromClaimAll() { return excludeFromClaimAll; }
}
