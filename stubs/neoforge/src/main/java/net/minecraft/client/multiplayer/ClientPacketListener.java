// Stand-in for Minecraft's ClientPacketListener, not the real game: the tab list and the packets this mod hooks.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfo = new LinkedHashMap<>();

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfo.values();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfo.get(id);
    }

    /** Host side: a player appears in (info != null) or leaves the tab list. */
    public void putPlayerInfo(UUID id, PlayerInfo info) {
        if (info == null) playerInfo.remove(id); else playerInfo.put(id, info);
    }

    /** A server teleport of the local player: position and view angles are taken from the packet. */
    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        var player = Minecraft.getInstance().player;
        if (player == null) return;
        player.setPos(packet.getX(), packet.getY(), packet.getZ());
        player.setYRot(packet.getYRot());
        player.setXRot(packet.getXRot());
    }
}
