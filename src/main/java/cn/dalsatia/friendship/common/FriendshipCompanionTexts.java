/*
 * Picks a random translation key from one of four fixed pools: general lines plus milestone lines,
 * late night, morning and reunion. It tries not to repeat keys handed out recently. Every public
 * picker goes through pickRandom, and all four share one static recently-used set, so keys from
 * different pools are tracked together and count toward the same size limit. resetTracking empties
 * that shared set.
 */
package cn.dalsatia.friendship.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 陪伴文本池：从各台词池中随机选取翻译键，并尽量避免近期重复。
 */
public final class FriendshipCompanionTexts {
    // 陪伴台词池（通用 + 里程碑）
    private static final List<String> COMPANION_POOL = Collections.unmodifiableList(Arrays.asList(
            "message.friendship.companion.0",
            "message.friendship.companion.1",
            "message.friendship.companion.2",
            "message.friendship.companion.3",
            "message.friendship.companion.4",
            "message.friendship.companion.5",
            "message.friendship.companion.6",
            "message.friendship.companion.7",
            "message.friendship.companion.8",
            "message.friendship.companion.9",
            "message.friendship.companion.10",
            "message.friendship.companion.11",
            "message.friendship.companion.12",
            "message.friendship.companion.13",
            "message.friendship.companion.14",
            // 陪伴时长里程碑
            "message.friendship.milestone_node0",
            "message.friendship.milestone_node1",
            "message.friendship.milestone_node2",
            "message.friendship.milestone_node3",
            "message.friendship.milestone_node4"
    ));

    // 深夜专属台词池
    private static final List<String> LATE_NIGHT_POOL = Collections.unmodifiableList(Arrays.asList(
            "message.friendship.companion.late_night.0",
            "message.friendship.companion.late_night.1",
            "message.friendship.companion.late_night.2",
            "message.friendship.companion.late_night.3",
            "message.friendship.companion.late_night.4"
    ));

    // 早晨专属台词池
    private static final List<String> MORNING_POOL = Collections.unmodifiableList(Arrays.asList(
            "message.friendship.companion.morning.0",
            "message.friendship.companion.morning.1",
            "message.friendship.companion.morning.2",
            "message.friendship.companion.morning.3",
            "message.friendship.companion.morning.4"
    ));

    // 重逢台词池
    private static final List<String> REUNION_POOL = Collections.unmodifiableList(Arrays.asList(
            "message.friendship.companion.reunion.0",
            "message.friendship.companion.reunion.1",
            "message.friendship.companion.reunion.2",
            "message.friendship.companion.reunion.3",
            "message.friendship.companion.reunion.4"
    ));

    // 最近使用的键轨迹
    private static final Set<String> RECENTLY_USED = ConcurrentHashMap.newKeySet();
    /**
     * The set is not trimmed oldest-first: once it grows past 8 keys, it is cut back to just the
     * latest pick.
     */
    private static final int MAX_RECENT = 8;

    private FriendshipCompanionTexts() {
    }

    public static String randomCompanionKey() {
        return pickRandom(COMPANION_POOL);
    }

    // 深夜专属台词
    public static String randomLateNightKey() {
        return pickRandom(LATE_NIGHT_POOL);
    }

    // 早晨专属台词
    public static String randomMorningKey() {
        return pickRandom(MORNING_POOL);
    }

    // 重逢专属台词
    public static String randomReunionKey() {
        return pickRandom(REUNION_POOL);
    }

    /**
     * Filters the pool against the shared history and draws uniformly from what is left. It
     * refills from the whole pool when nothing is left, then records the choice.
     */
    private static String pickRandom(List<String> pool) {
        // 过滤掉最近使用的
        List<String> candidates = new ArrayList<>(pool);
        // Keys from other pools are not in this list, so removeAll only takes out this pool's
        // recent keys.
        candidates.removeAll(RECENTLY_USED);
        // This branch runs when every key of this pool was used recently, for example all five
        // morning keys. It clears the history for all pools, not just this one.
        if (candidates.isEmpty()) {
            // 重置轨迹，重新开始
            RECENTLY_USED.clear();
            candidates.addAll(pool);
        }
        // candidates is never empty here, because each pool has entries and the branch above
        // refills it, so nextInt gets a positive bound.
        String chosen = candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
        RECENTLY_USED.add(chosen);
        // 保持轨迹大小在最大值内
        if (RECENTLY_USED.size() > MAX_RECENT) {
            // Example: with 8 keys tracked, the ninth pick makes the size 9. The set is then
            // cleared down to that ninth key, so any of the earlier eight may come up again on the
            // next call.
            RECENTLY_USED.clear();
            RECENTLY_USED.add(chosen);
        }
        return chosen;
    }

    /**
     * 重置最近使用的记录
     */
    public static void resetTracking() {
        // After this, the next pick from any pool may return any of its keys.
        RECENTLY_USED.clear();
    }
}
