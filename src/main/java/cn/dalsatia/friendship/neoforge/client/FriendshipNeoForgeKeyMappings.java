/*
 * Defines two static key mappings in one category: an interact key bound to X by default and a
 * prank key bound to Z.
 */
package cn.dalsatia.friendship.neoforge.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public final class FriendshipNeoForgeKeyMappings {
    /**
     * Translation key of the category both mappings appear under.
     */
    private static final String CATEGORY = "key.categories.friendship";

    public static final KeyMapping INTERACT = new KeyMapping(
        "key.friendship.interact",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_X,
        CATEGORY
    );
    public static final KeyMapping PRANK = new KeyMapping(
        "key.friendship.prank",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_Z,
        CATEGORY
    );

    private FriendshipNeoForgeKeyMappings() {
    }
}
