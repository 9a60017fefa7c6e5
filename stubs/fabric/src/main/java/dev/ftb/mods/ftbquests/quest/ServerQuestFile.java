// Stand-in for FTB Quests's ServerQuestFile, not the real mod: the server's quest file; INSTANCE is null unless a host sets one.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class ServerQuestFile extends BaseQuestFile {
    public static ServerQuestFile INSTANCE;

    public final MinecraftServer server;

    public ServerQuestFile(MinecraftServer server) {
        this.server = server;
    }

    public void forAllQuests(Consumer<Quest> action) {
        quests.forEach(action);
    }

    private List<Task> tasks(boolean submit) {
        List<Task> out = new ArrayList<>();
        for (Quest q : quests) for (Task t : q.tasks) if (t.submitType == submit) out.add(t);
        return out;
    }

    public List<Task> getSubmitTasks() {
        return tasks(true);
    }

    public List<Task> getCraftingTasks() {
        return tasks(false);
    }

    public Task getTask(long id) {
        for (Quest q : quests) for (Task t : q.tasks) if (t.id == id) return t;
        return null;
    }

    public Reward getReward(long id) {
        for (Quest q : quests) for (Reward r : q.getRewards()) if (r.id == id) return r;
        return null;
    }

    public void withPlayerContext(class_3222 player, Runnable action) {
        action.run();
    }

    /**
     * Here a player is on a team only when their UUID equals the team id, unlike FTB Quests, which
     * asks FTB Teams and so also counts party members.
     */
    public boolean isPlayerOnTeam(class_1657 player, TeamData teamData) {
        return player.method_5667().equals(teamData.getTeamId());
    }

    /**
     * This stub only creates team data, unlike FTB Quests, which also syncs the quest file and
     * team data to the joining player.
     */
    public void playerLoggedIn(PlayerLoggedInAfterTeamEvent event) {
        getOrCreateTeamData(event.getPlayer());
    }

    public void playerChangedTeam(PlayerChangedTeamEvent event) {
    }

    public void teamCreated(TeamCreatedEvent event) {
    }
}
