// Stand-in for the Big Cry mod's crying service (reached by reflection), not the real mod: the sync the mod calls.
package cn.dalsatia.bigcry.neoforge.player;

import net.minecraft.server.level.ServerPlayer;

public final class BigCryNeoForgeCryingService {
    private BigCryNeoForgeCryingService() {
    }

    /** Sends the player's cry state to clients (there are none to reach here). */
    public static void sync(ServerPlayer player) { }
}
