// Stand-in for FTB Quests's TeamData, not the real mod: one team's completed quests and claimed rewards.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_3222;

public class TeamData {
    private final UUID teamId;
    private final BaseQuestFile file;
    private boolean locked;
    public final Set<Long> completed = new HashSet<>();
    public final Set<Long> claimed = new HashSet<>();

    public TeamData(UUID teamId, BaseQuestFile file) {
        this.teamId = teamId;
        this.file = file;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public BaseQuestFile getFile() {
        return file;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCompleted(Quest quest) {
        return completed.contains(quest.id);
    }

    public boolean canStartTasks(Quest quest) {
        return !locked && !isCompleted(quest);
    }

    public void claimReward(class_3222 player, Reward reward, boolean notify) {
        claimed.add(reward.id);
    }

    /** The online players on this team: the one whose UUID is the team id. */
    public Collection<class_3222> getOnlineMembers() {
        if (!(file instanceof ServerQuestFile sqf)) return List.of();
        class_3222 p = sqf.server.method_3760().method_14602(teamId);
        return p == null ? List.of() : List.of(p);
    }
}
