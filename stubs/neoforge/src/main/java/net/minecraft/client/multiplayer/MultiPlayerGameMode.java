// Stand-in for Minecraft's MultiPlayerGameMode, not the real game: only what this mod calls or hooks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    public void setLocalMode(GameType mode) {
        this.localPlayerMode = mode;
    }

    /** Whether the hotbar shows the experience bar: not in creative or spectator. */
    public boolean hasExperience() {
        return localPlayerMode == GameType.SURVIVAL || localPlayerMode == GameType.ADVENTURE;
    }
}
