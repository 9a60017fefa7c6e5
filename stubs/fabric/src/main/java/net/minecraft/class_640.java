// Stand-in for Minecraft's PlayerListEntry (class_640), not the real game: one row of the tab list (profile, skin, display name).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final class_8685 skin;
    private class_2561 displayName;

    public class_640(GameProfile profile) {
        this.profile = profile;
        this.skin = class_8685.defaultFor(profile.getId());
    }

    /** getProfile */
    public GameProfile method_2966() {
        return profile;
    }

    /** getSkinTextures */
    public class_8685 method_52810() {
        return skin;
    }

    /** getDisplayName: target of the mod's tab-name mixin; the display name set by the server, or null. */
    public class_2561 method_2971() {
        return displayName;
    }
}
