/*
 * Minimum friendship levels at which each feature becomes available; several features share a
 * level, such as no-damage and prank kick at level 1.
 */
package cn.dalsatia.friendship.common;

public final class FriendshipUnlocks {
    public static final int HEADPAT_LEVEL = 0;
    public static final int NO_DAMAGE_LEVEL = 1;
    public static final int PRANK_KICK_LEVEL = 1;
    public static final int TELEPORT_LEVEL = 2;
    public static final int CARRY_LEVEL = 2;
    public static final int THROW_LEVEL = 3;
    public static final int LINK_LEVEL = 3;
    public static final int REVIVE_LEVEL = 4;
    public static final int FRIENDSHIP_MEMORIAL_LEVEL = 6;

    private FriendshipUnlocks() {
    }
}
