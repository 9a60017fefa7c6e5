package cn.dalsatia.friendship;

import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Loads the mod once per test JVM (registries are global, a second onInitialize would register twice)
 * with its run folder in a temp dir. If another test class already started the mod, its run folder is used.
 */
final class FabricTestGame {
    static Path gameDir;
    private static boolean clientStarted;

    static synchronized Path init() throws Exception {
        if (gameDir == null && class_7923.field_41178.get(class_2960.method_60655("friendship", "friendship_badge")) != null) {
            gameDir = FabricLoader.getInstance().getGameDir();
        } else if (gameDir == null) {
            gameDir = Files.createTempDirectory("friendship-test");
            FabricLoader.getInstance().setGameDir(gameDir);
            new FriendshipMod().onInitialize();
        }
        return gameDir;
    }

    /** Starts the client entry point once per test JVM, after the server side. */
    static synchronized void client() throws Exception {
        init();
        if (!clientStarted) {
            clientStarted = true;
            new FriendshipClient().onInitializeClient();
        }
    }

    static MinecraftServer server() throws Exception {
        MinecraftServer s = new MinecraftServer(Files.createTempDirectory(init(), "save"));
        s.start();
        return s;
    }

    private FabricTestGame() {
    }
}
