// Stand-in for Fabric Loader's FabricLoader, not the real library: which mods are present and where the game folder is.
// A host marks optional mods present with addMod(id) and picks the run folder with setGameDir(dir) before the mod
// loads its config (FriendshipConfig reads the path once). Without setGameDir, the folder is the "fabric.gameDir"
// system property or else a fresh temporary folder, so nothing is written into the working directory by accident.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> mods = new LinkedHashSet<>(Set.of("minecraft", "fabricloader", "friendship"));
    private Path gameDir;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Host side: marks an optional mod as present. */
    public void addMod(String id) {
        mods.add(id);
    }

    /** Host side: marks a mod as absent. */
    public void removeMod(String id) {
        mods.remove(id);
    }

    /** Host side: the run folder (config/ lives under it). */
    public void setGameDir(Path dir) {
        gameDir = dir;
    }

    public synchronized Path getGameDir() {
        if (gameDir == null) {
            String prop = System.getProperty("fabric.gameDir");
            try {
                gameDir = prop != null ? Path.of(prop) : Files.createTempDirectory("fabric-game");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return gameDir;
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
