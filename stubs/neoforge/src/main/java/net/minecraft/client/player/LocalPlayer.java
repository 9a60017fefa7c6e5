// Stand-in for Minecraft's LocalPlayer, not the real game: the client's own player; chat lines are kept.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    private final List<Component> chat = new ArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Kept in chatLines() (overlay lines too) so the host can print them. */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        chat.add(message);
    }

    public List<Component> chatLines() {
        return chat;
    }

    @Override
    public boolean isSpectator() {
        var gameMode = Minecraft.getInstance().gameMode;
        return gameMode != null && gameMode.getPlayerMode() == GameType.SPECTATOR;
    }
}
