// Stand-in for Minecraft's ServerWorld (class_3218), not the real game: a server world with its players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer method_8503() {
        return server;
    }

    /** getPlayers */
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p) out.add(p);
        return out;
    }

    /** getPlayerByUuid(uuid) */
    public class_1297 method_18470(UUID uuid) {
        for (class_1297 e : entities) if (e.method_5667().equals(uuid)) return e;
        return null;
    }

    /** spawnParticles: sent to the players of this world; returns how many got them */
    public <T extends class_2394> int method_14199(T effect, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        return method_18456().size();
    }
}
