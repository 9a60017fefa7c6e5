/*
 * Fixed string ids for the five friendship skills, kept as constants so every caller uses the same
 * spelling.
 */
package cn.dalsatia.friendship.common;

public final class FriendshipSkillIds {
    public static final String NO_DAMAGE = "nodamage";
    public static final String TELEPORT = "teleport";
    public static final String REVIVE = "revive";
    public static final String LINK = "link";
    public static final String CARRY = "carry";

    private FriendshipSkillIds() {
    }
}
