// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634), not the real game: the local client's connection and its tab list.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final class_310 client;
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();

    public class_634(class_310 client) {
        this.client = client;
    }

    /** getPlayerList */
    public Collection<class_640> method_2880() {
        return playerList.values();
    }

    /** Host: a player appears in the tab list. */
    public class_640 addListEntry(GameProfile profile) {
        return playerList.computeIfAbsent(profile.getId(), id -> new class_640(profile));
    }

    /** Host: a player leaves the tab list. */
    public void removeListEntry(UUID id) {
        playerList.remove(id);
    }

    /** onPlayerPositionLook: target of the mod's look mixin; the server sets the local player's position and look. */
    public void method_11157(class_2708 packet) {
        class_746 player = client.field_1724;
        if (player == null) return;
        player.method_5808(packet.x(), packet.y(), packet.z(), packet.yaw(), packet.pitch());
    }
}
