// Stand-in for FML's FMLPaths, not the real loader: game and config folders under a settable game dir.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR("."), CONFIGDIR("config"), MODSDIR("mods");

    private static Path gameDir = Path.of(System.getProperty("java.io.tmpdir"), "friendship-game");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() { return gameDir.resolve(relative).normalize(); }

    /** Stand-in only: where the game runs (the host uses a temporary folder). */
    public static void setGameDir(Path dir) { gameDir = dir; }
}
