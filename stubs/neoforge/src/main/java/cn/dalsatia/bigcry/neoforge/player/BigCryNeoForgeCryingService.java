// Stand-in for the Big Cry mod's crying service (reached by reflection), not the real mod: counts syncs per player.
package cn.dalsatia.bigcry.neoforge.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class BigCryNeoForgeCryingService {
    private static final Map<UUID, Integer> SYNCS = new ConcurrentHashMap<>();

    private BigCryNeoForgeCryingService() {
    }

    /** Sends the player's cry state to clients (here: counted). */
    public static void sync(ServerPlayer player) { SYNCS.merge(player.getUUID(), 1, Integer::sum); }

    public static int syncCount(UUID player) { return SYNCS.getOrDefault(player, 0); }
}
