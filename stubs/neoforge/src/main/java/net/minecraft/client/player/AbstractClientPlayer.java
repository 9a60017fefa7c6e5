// Stand-in for Minecraft's AbstractClientPlayer, not the real game: a player on the client, with a skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private PlayerSkin skin = new PlayerSkin(
        ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /**
     * Always Steve here; the game uses the tab-list entry's skin when present.
     */
    public PlayerSkin getSkin() {
        return skin;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
    }
}
