// Stand-in for Simple Voice Chat's VoicechatConnection, not the real API: one player's voice connection and group.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class VoicechatConnection {
    private final VoicechatServerApi server;
    private final UUID player;
    private Group group;

    VoicechatConnection(VoicechatServerApi server, UUID player) {
        this.server = server;
        this.player = player;
    }

    public boolean isInGroup() { return group != null; }
    public Group getGroup() { return group; }

    /** Moves this player into the group, or out of any group with null; an emptied group is removed. */
    public void setGroup(Group newGroup) {
        if (group != null) {
            group.members.remove(player);
            if (group.members.isEmpty()) server.removeGroup(group);
        }
        group = newGroup;
        if (newGroup != null) newGroup.members.add(player);
    }
}
