// Stand-in for the Big Cry mod's BigCryFabricCryingService, not the real mod: sends a player's crying state to clients.
package cn.dalsatia.bigcry.fabric.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_3222;

public final class BigCryFabricCryingService {
    /** Players whose state was synced, in order. */
    public static final List<class_3222> synced = new ArrayList<>();

    private BigCryFabricCryingService() {
    }

    public static void sync(class_3222 player) {
        synced.add(player);
    }
}
