/*
 * Enumerates the four player action kinds.
 */
package cn.dalsatia.friendship.core;

public enum ActionType {
    HEADPAT,
    GIVE_FLOWER,
    PRANK_KICK,
    COMFORT_CRY
}
