// Stand-in for Simple Voice Chat's VoicechatServerApi, not the real API: the server's connections and groups.
package de.maxhenkel.voicechat.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class VoicechatServerApi extends VoicechatApi {
    private final Map<UUID, VoicechatConnection> connections = new LinkedHashMap<>();
    private final Map<UUID, Group> groups = new LinkedHashMap<>();

    /** The player's connection, or null when that player has no voice chat connected. */
    public VoicechatConnection getConnectionOf(UUID player) {
        return connections.get(player);
    }

    /** A new, empty group; the password is ignored. */
    public Group createGroup(String name, String password) {
        Group group = new Group(name);
        groups.put(group.getId(), group);
        return group;
    }

    /** Host side: the player's voice chat client connects (or is already connected). */
    public VoicechatConnection connect(UUID player) {
        return connections.computeIfAbsent(player, p -> new VoicechatConnection(this, p));
    }

    /** Host side: the player's voice chat client disconnects and leaves its group. */
    public void disconnect(UUID player) {
        VoicechatConnection connection = connections.remove(player);
        if (connection != null) connection.setGroup(null);
    }

    void removeGroup(Group group) { groups.remove(group.getId()); }
}
