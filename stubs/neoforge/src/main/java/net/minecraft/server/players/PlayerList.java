// Stand-in for Minecraft's PlayerList, not the real game: the online players; joining and leaving post the login events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The player joins: enters its level and the list, PlayerLoggedInEvent is posted, then it and the players in its level start tracking each other. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        for (ServerPlayer other : player.serverLevel().players()) {
            if (other == player) continue;
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        }
    }

    /** The player leaves: PlayerLoggedOutEvent is posted, then it leaves its level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.stopRiding();
        for (var p : player.getPassengers()) p.stopRiding();
        player.serverLevel().removeEntity(player);
        players.remove(player);
    }

    /**
     * Respawn after death: a new ServerPlayer with the same profile replaces the old one at the same
     * place (Clone, then PlayerRespawnEvent are posted). Returns the new player.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepInventory) {
        ServerPlayer fresh = new ServerPlayer(server, old.serverLevel(), old.getGameProfile());
        fresh.setPos(old.getX(), old.getY(), old.getZ());
        fresh.gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        if (keepInventory) fresh.getInventory().load(old.getInventory().save(new net.minecraft.nbt.ListTag()));
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        old.serverLevel().removeEntity(old);
        players.set(players.indexOf(old), fresh);
        fresh.serverLevel().addFreshEntity(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    /** Sends message to every player's chat. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }
}
