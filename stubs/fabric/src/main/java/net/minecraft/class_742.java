// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742), not the real game: a player as the client world holds it, with a skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    private final class_8685 skin;
    private class_1934 gameMode = class_1934.field_9215;

    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
        this.skin = class_8685.defaultFor(profile.getId());
    }

    /** getSkinTextures */
    public class_8685 method_52814() {
        return skin;
    }

    /** isSpectator: by the game mode the server last told this client */
    @Override
    public boolean method_7325() {
        return gameMode == class_1934.field_9219;
    }

    /** Host: the game mode the server's player list update gives this player. */
    public void setGameMode(class_1934 mode) {
        gameMode = mode;
    }
}
