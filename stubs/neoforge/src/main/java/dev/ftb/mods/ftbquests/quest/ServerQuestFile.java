// Stand-in for FTB Quests' ServerQuestFile, not the real mod: the server's quest file (INSTANCE is null until set).
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The team event handlers only make sure team data exists and send no sync messages to players,
 * unlike FTB Quests.
 */
public class ServerQuestFile extends BaseQuestFile {
    public static ServerQuestFile INSTANCE;
    public final MinecraftServer server;

    public ServerQuestFile(MinecraftServer server) {
        this.server = server;
    }

    public void playerLoggedIn(PlayerLoggedInAfterTeamEvent event) {
        ServerPlayer player = event.getPlayer();
        getOrCreateTeamData(player);
    }

    public void playerChangedTeam(PlayerChangedTeamEvent event) {
        if (event.getPlayer() != null) getOrCreateTeamData(event.getPlayer());
    }

    public void teamCreated(TeamCreatedEvent event) {
        if (event.getCreator() != null) getOrCreateTeamData(event.getCreator());
    }

    @Override
    public boolean isPlayerOnTeam(Player player, TeamData data) { return super.isPlayerOnTeam(player, data); }
}
