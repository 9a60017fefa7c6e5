// Stand-in for Minecraft's PlayerManager (class_3324), not the real game: the players online on the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public void add(class_3222 player) {
        players.add(player);
    }

    /** remove: a player leaves (the mod's link mixin injects at HEAD). */
    public void method_14611(class_3222 player) {
        players.remove(player);
        player.method_5848();
        player.method_51469().removeEntity(player);
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer(uuid) */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayer by name (case-insensitive) */
    public class_3222 byName(String name) {
        for (class_3222 p : players) if (p.method_5477().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** broadcast(text, overlay): to every player */
    public void method_43514(class_2561 text, boolean overlay) {
        for (class_3222 p : players) p.method_7353(text, overlay);
    }
}
