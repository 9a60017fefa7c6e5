// Stand-in for FTB Quests' TeamData, not the real mod: one team's completed tasks and claimed rewards.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.server.level.ServerPlayer;

public class TeamData {
    private final UUID teamId;
    private final BaseQuestFile file;
    private final Set<Long> completedTasks = new LinkedHashSet<>();
    private final Set<String> claimed = new LinkedHashSet<>();
    private boolean locked;

    public TeamData(UUID teamId, BaseQuestFile file) {
        this.teamId = teamId;
        this.file = file;
    }

    public UUID getTeamId() { return teamId; }
    public BaseQuestFile getFile() { return file; }
    public boolean isLocked() { return locked; }
    public boolean canStartTasks(Quest quest) { return !locked; }
    public void completeTask(Task task) { completedTasks.add(task.id); }

    /** A quest is complete when every task of it has been submitted (and it has at least one). */
    public boolean isCompleted(Quest quest) {
        List<Task> tasks = file.getTasks(quest);
        return !tasks.isEmpty() && tasks.stream().allMatch(t -> completedTasks.contains(t.id));
    }

    public void claimReward(ServerPlayer player, Reward reward, boolean notify) {
        claimed.add(player.getUUID() + "#" + reward.id);
    }

    /** Members of this team on the server. */
    public Collection<ServerPlayer> getOnlineMembers() {
        List<ServerPlayer> out = new ArrayList<>();
        if (file instanceof ServerQuestFile sf) {
            for (ServerPlayer p : sf.server.getPlayerList().getPlayers()) {
                if (sf.teamOf(p.getUUID()).equals(teamId)) out.add(p);
            }
        }
        return out;
    }
}
