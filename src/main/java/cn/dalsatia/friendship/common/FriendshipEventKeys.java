/*
 * Maps an action to the language key for its event-record line. A "_target" suffix gives the
 * variant for the player the action was done to.
 */
package cn.dalsatia.friendship.common;

import cn.dalsatia.friendship.core.ActionType;

/**
 * Lang keys for friendship event records.
 */
public final class FriendshipEventKeys {
    public static final String ADMIN           = "screen.friendship.event_admin";
    public static final String COMPANION      = "screen.friendship.event_companion";

    // 续火事件 lang key
    public static final String RENEW_SPARK = "screen.friendship.event_renew_spark";
    public static final String RENEW_SPARK_TARGET = "screen.friendship.event_renew_spark_target";

    private FriendshipEventKeys() {
    }

    /**
     * Uses the actor's wording.
     */
    public static String forAction(ActionType action) {
        return forAction(action, true);
    }

    public static String forAction(ActionType action, boolean isActor) {
        // A null action gives ADMIN whatever isActor is, so ADMIN has no target variant.
        if (action == null) {
            return ADMIN;
        }
        String base = switch (action) {
            case HEADPAT -> "screen.friendship.event_headpat";
            case GIVE_FLOWER -> "screen.friendship.event_give_flower";
            case PRANK_KICK -> "screen.friendship.event_prank_kick";
            case COMFORT_CRY -> "screen.friendship.event_comfort_cry";
        };
        // For example, HEADPAT seen by its target gives "screen.friendship.event_headpat_target".
        return isActor ? base : base + "_target";
    }
}
