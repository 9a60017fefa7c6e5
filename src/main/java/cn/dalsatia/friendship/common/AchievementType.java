package cn.dalsatia.friendship.common;

/**
 * Each constant pairs a stable id string with a threshold. Only a threshold above 0 turns on
 * counter-based progress through hasCounter().
 */
public enum AchievementType {
    FIRST_FRIEND("first_friend", 0),          // 首次添加好友
    LEVEL_6("level_6", 0),                    // 任意好友达到 6 级
    HEADPAT_50("headpat_50", 50),              // 摸头 50 次
    CARRY_1000("carry_1000", 1000),           // 累计背负 1000
    THROW_30("throw_30", 30),                 // 投掷 30 次
    PRANK_20("prank_20", 20),                 // 恶作剧 20 次
    REVIVE_5("revive_5", 5),                  // 复活好友 5 次
    GIVE_FLOWER_30("give_flower_30", 30),     // 送花 30 次
    FEED_30("feed_30", 30),                   // 投喂 30 次
    FRIENDS_3_LEVEL_3("friends_3_level_3", 0), // 3 位好友达到 3 级
    STREAK_3("streak_3", 3),                  // 连续 3 天
    /**
     * Despite the 5 in its id, the threshold here is 0, so hasCounter() returns false for this
     * entry.
     */
    PRANK_FALL_5("prank_fall_5", 0)           // 恶作剧摔倒 5 次
    ;

    private final String id;
    private final int threshold;

    AchievementType(String id, int threshold) {
        this.id = id;
        this.threshold = threshold;
    }

    public String id() { return id; }
    public int threshold() { return threshold; }
    /**
     * threshold &gt; 0 表示这是一个"累计计数"类成就（如 HEADPAT_50）。
     * threshold == 0 表示不使用计数器判定的成就（如 FIRST_FRIEND、LEVEL_6）。
     */
    public boolean hasCounter() { return threshold > 0; }

    /**
     * Scans values() in order. An unknown or null id returns null, so callers must check the
     * result.
     */
    public static AchievementType fromId(String id) {
        for (AchievementType type : values()) {
            if (type.id.equals(id)) return type;
        }
        return null;
    }
}
