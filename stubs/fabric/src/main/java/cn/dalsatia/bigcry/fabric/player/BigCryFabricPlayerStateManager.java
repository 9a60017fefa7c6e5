// Stand-in for the Big Cry mod's BigCryFabricPlayerStateManager, not the real mod: crying state per player.
package cn.dalsatia.bigcry.fabric.player;

import cn.dalsatia.bigcry.common.cry.CryData;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class BigCryFabricPlayerStateManager {
    private static final Map<UUID, CryData> STATES = new HashMap<>();

    private BigCryFabricPlayerStateManager() {
    }

    public static CryData get(UUID player) {
        return STATES.computeIfAbsent(player, id -> new CryData());
    }
}
