// Stand-in for the Big Cry mod's player state manager (reached by reflection), not the real mod.
package cn.dalsatia.bigcry.neoforge.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.dalsatia.bigcry.common.cry.CryData;

public final class BigCryNeoForgePlayerStateManager {
    private static final Map<UUID, CryData> STATES = new ConcurrentHashMap<>();

    private BigCryNeoForgePlayerStateManager() {
    }

    public static CryData get(UUID player) { return STATES.computeIfAbsent(player, k -> new CryData()); }
}
