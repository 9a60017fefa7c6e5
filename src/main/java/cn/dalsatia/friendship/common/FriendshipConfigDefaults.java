/*
 * Holds compile-time default values for the friendship settings. They cover range and AFK timing,
 * passive growth checks, a daily point cap, cooldowns, prank, carry and throw tuning, feature
 * switches, and the item blacklist for feeding. Every field is a constant; nothing here reads or
 * changes them.
 */
package cn.dalsatia.friendship.common;

public final class FriendshipConfigDefaults {
    public static final int DISTANCE_LIMIT = 30;
    public static final int AFK_WINDOW_SEC = 60; // 挂机判定窗口（秒）
    // 巡检间隔（tick）
    public static final int PASSIVE_CHECK_INTERVAL_TICKS = 20;
    // 被动增长间隔（秒）
    public static final int PASSIVE_GROWTH_INTERVAL_SEC = 25;
    public static final int DAILY_CAP_PER_PAIR = 45;
    /**
     * In seconds: 300 is five minutes.
     */
    public static final int TELEPORT_COOLDOWN_SECONDS = 300;
    /**
     * In seconds: 1800 is thirty minutes.
     */
    public static final int REVIVE_COOLDOWN_SECONDS = 1800;
    public static final boolean SAME_DIMENSION_REQUIRED = true;
    public static final boolean ALLOW_PRANK = true;
    public static final boolean PRANK_IN_COMBAT = true;
    public static final int PRANK_COOLDOWN_SECONDS = 20;
    public static final double PRANK_KNOCKBACK_STRENGTH = 1.8;
    public static final int MAX_RECENT_EVENTS = 35;
    public static final boolean FIXED_SLEEP_BONUS_ENABLED = true;
    /**
     * Minutes in ascending order. There are five entries, as many as the milestone_node keys in
     * FriendshipCompanionTexts.
     */
    public static final int[] COMPANION_MILESTONE_MINUTES = {10, 30, 60, 90, 120};
    /**
     * 0.6 is kept as a plain fraction, with no unit attached here.
     */
    public static final double CARRY_SPEED_REDUCTION = 0.6;
    public static final double THROW_STRENGTH = 2.0;
    public static final boolean DEBUG_MODE = false;
    public static final int HUD_DURATION_SEC = 5;
    public static final boolean ALLOW_CARRY_RANGE_GRAB = false;
    public static final boolean ENABLE_FTB_QUEST_INDEPENDENT_MODE = false;
    // 连接状态下是否共享生命值
    public static final boolean ENABLE_LINK_SHARED_HEALTH = false;
    /**
     * 点击续火时是否同时续期所有火花。
     */
    public static final boolean RENEW_ALL_SPARKS_ON_CLICK = false;

    /**
     * 投喂物品黑名单。
     * 格式：物品注册 id。
     */
    public static final String[] FEED_ITEM_BLACKLIST = {
        "ordertocook:takeout_bag",
        "ordertocook:food_plate",
        "solclassic:basket",
        "solclassic:wicker_basket",
    };

    private FriendshipConfigDefaults() {
    }
}
