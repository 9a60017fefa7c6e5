// Stand-in for Minecraft's PlayerInfo (a tab-list entry), not the real game: only what this mod calls or hooks.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;
    private PlayerSkin skin = new PlayerSkin(
        ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public PlayerSkin getSkin() {
        return skin;
    }

    /** Null means the tab list shows the plain profile name. */
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }
}
