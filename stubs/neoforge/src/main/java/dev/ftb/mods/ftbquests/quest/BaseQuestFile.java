// Stand-in for FTB Quests' BaseQuestFile, not the real mod: quests, tasks, rewards and per-team data.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Quests, tasks and team data live in plain lists and a map, and teamOf makes each player a team
 * of one, where FTB Quests asks FTB Teams for the team.
 */
public abstract class BaseQuestFile {
    protected final List<Quest> quests = new ArrayList<>();
    protected final List<Task> tasks = new ArrayList<>();
    protected final List<Task> craftingTasks = new ArrayList<>();
    protected final Map<UUID, TeamData> teamData = new LinkedHashMap<>();

    /** The team a player belongs to: the player's own id unless a team manager says otherwise. */
    public UUID teamOf(UUID player) { return player; }

    public Optional<TeamData> getTeamData(Player player) {
        return Optional.ofNullable(teamData.get(teamOf(player.getUUID())));
    }

    public TeamData getNullableTeamData(UUID teamId) { return teamData.get(teamId); }

    public TeamData getOrCreateTeamData(UUID teamId) {
        return teamData.computeIfAbsent(teamId, id -> new TeamData(id, this));
    }

    public TeamData getOrCreateTeamData(Entity entity) {
        return getOrCreateTeamData(teamOf(entity.getUUID()));
    }

    public void forAllQuests(Consumer<Quest> action) { quests.forEach(action); }

    public Reward getReward(long id) {
        for (Quest q : quests) for (Reward r : q.getRewards()) if (r.id == id) return r;
        return null;
    }

    public Task getTask(long id) {
        for (Task t : tasks) if (t.id == id) return t;
        return null;
    }

    public List<Task> getTasks(Quest quest) {
        List<Task> out = new ArrayList<>();
        for (Task t : tasks) if (t.getQuest() == quest) out.add(t);
        return out;
    }

    public List<Task> getSubmitTasks() { return tasks; }
    public List<Task> getCraftingTasks() { return craftingTasks; }

    public void withPlayerContext(ServerPlayer player, Runnable action) { action.run(); }

    public boolean isPlayerOnTeam(Player player, TeamData data) { return teamOf(player.getUUID()).equals(data.getTeamId()); }
}
