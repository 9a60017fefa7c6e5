// Stand-in for Architectury's NetworkManager, not the real mod (reached by reflection): records messages sent to players.
package dev.architectury.networking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkManager {
    /** Every (player, message) sent, oldest first. */
    public static final List<Object[]> SENT = new ArrayList<>();

    private NetworkManager() {
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        SENT.add(new Object[]{player, message});
    }
}
