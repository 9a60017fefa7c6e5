/*
 * Turns friendship points into a level from 0 to 6 and gives each level's name key, RGB colour and
 * next threshold. THRESHOLDS, NAMES and COLORS are all indexed by level and hold seven entries
 * each.
 */
package cn.dalsatia.friendship.common;

public final class FriendshipLevels {
    // 各等级所需的最低点数
    public static final int[] THRESHOLDS = {0, 46, 300, 700, 1400, 2500, 4000};
    public static final String[] NAMES = {
            "screen.friendship.level_name.0",
            "screen.friendship.level_name.1",
            "screen.friendship.level_name.2",
            "screen.friendship.level_name.3",
            "screen.friendship.level_name.4",
            "screen.friendship.level_name.5",
            "screen.friendship.level_name.6"
    };
    public static final int[] COLORS = {
            0xFFFFFF, // 等级0 - 白
            0x55FF55, // 等级1 - 浅绿
            0x228822, // 等级2 - 深绿
            0x5599FF, // 等级3 - 浅蓝
            0xFFDD55, // 等级4 - 金黄
            0xFF8888, // 等级5 - 浅红
            0xDD3333  // 等级6 - 红
    };

    private FriendshipLevels() {}

    public static int levelFor(int points) {
        // Scans from the highest threshold down and returns the first one the points meet. For 350
        // points, 4000 down to 700 fail and 300 passes, giving level 2; negative points fall
        // through to 0.
        for (int i = THRESHOLDS.length - 1; i >= 0; i--) {
            if (points >= THRESHOLDS[i]) {
                return i;
            }
        }
        return 0;
    }

    public static String name(int level) {
        if (level >= 0 && level < NAMES.length) {
            return NAMES[level];
        }
        // Out-of-range levels get the level 0 name instead of an exception.
        return NAMES[0];
    }

    public static int color(int level) {
        if (level >= 0 && level < COLORS.length) {
            return COLORS[level];
        }
        return 0xFFFFFF;
    }

    /** Returns color as ARGB (with full alpha) for use in Minecraft Component styles. */
    public static int argbColor(int level) {
        // The RGB values fit in 24 bits, so ORing in the top byte only adds full alpha.
        return 0xFF000000 | color(level);
    }

    /**
     * 下一级所需点数。
     * 当前等级是最高级（或越界）时返回最后一个阈值（4000）。
     */
    public static int nextThreshold(int level) {
        if (level >= 0 && level < THRESHOLDS.length - 1) {
            return THRESHOLDS[level + 1];
        }
        // For example, nextThreshold(5) and nextThreshold(6) both return 4000.
        return THRESHOLDS[THRESHOLDS.length - 1];
    }
}
