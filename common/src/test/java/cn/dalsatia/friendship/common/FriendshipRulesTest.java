/*
 * Pins the pure friendship rules: point thresholds to levels, level names, colours and next
 * thresholds; which day-count milestones are reached, inclusive elapsed days, memory-key parsing
 * and the fallback order of recoverFriendSince. It also checks that PairKey ignores argument order
 * while DirectionKey keeps it.
 */
package cn.dalsatia.friendship.common;

import static org.junit.jupiter.api.Assertions.*;

import cn.dalsatia.friendship.common.FriendshipPlayerDataFile.EventRecord;
import cn.dalsatia.friendship.core.PairKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class FriendshipRulesTest {
    @Test
    void levelsFollowTheThresholds() {
        // Pairs of {points, level}: 45 is still 0 and 46 is 1, negative points give 0, and 4000 or
        // more caps at 6.
        int[][] cases = {{-5, 0}, {45, 0}, {46, 1}, {299, 1}, {300, 2}, {699, 2}, {700, 3}, {2499, 4}, {4000, 6}, {99999, 6}};
        for (int[] c : cases) assertEquals(c[1], FriendshipLevels.levelFor(c[0]), "points " + c[0]);
        assertEquals("screen.friendship.level_name.3", FriendshipLevels.name(3));
        // A level beyond the table falls back to the level-0 name.
        assertEquals(FriendshipLevels.name(0), FriendshipLevels.name(9));
        assertEquals(700, FriendshipLevels.nextThreshold(2));
        // At the top level nextThreshold gives that level's own 4000.
        assertEquals(4000, FriendshipLevels.nextThreshold(6));
        assertEquals(0xFFFFDD55, FriendshipLevels.argbColor(4));
    }

    @Test
    void timeMilestones() {
        // 650 days passes every threshold up to 600; 6 days passes none, as the first is 7.
        assertEquals(List.of(7, 30, 100, 365, 500, 600), FriendshipTimeMilestones.reachedBy(650));
        assertEquals(List.of(), FriendshipTimeMilestones.reachedBy(6));
        // Inclusive count: days 4 to 10 are 10 - 4 + 1 = 7, the same day is 1, an earlier day is
        // 0.
        assertEquals(7, FriendshipTimeMilestones.elapsedDays(10, 4));
        assertEquals(1, FriendshipTimeMilestones.elapsedDays(4, 4));
        assertEquals(0, FriendshipTimeMilestones.elapsedDays(3, 4));
        assertEquals(500, FriendshipTimeMilestones.parseMemoryKey(FriendshipTimeMilestones.memoryKey(500)).threshold());
        assertEquals(30, FriendshipTimeMilestones.parseMemoryKey("memory.friendship.time_milestone_named:30:Bob").threshold());
        // A named key without its name part does not parse.
        assertNull(FriendshipTimeMilestones.parseMemoryKey("memory.friendship.time_milestone_named:30"));
        assertEquals("message.friendship.time_milestone_generic_named", FriendshipTimeMilestones.messageKey(500));
        List<EventRecord> mem = List.of(new EventRecord(12, "memory.friendship.first_friend"));
        // A first argument of 8 wins over everything after it.
        assertEquals(8L, FriendshipTimeMilestones.recoverFriendSince(8L, -1L, mem, null, 1L, 2L, 99));
        assertEquals(12L, FriendshipTimeMilestones.recoverFriendSince(null, null, null, mem, 1L, 2L, 99));
        // With no day and an empty memory list, the sixth argument 2 is returned, not the fifth.
        assertEquals(2L, FriendshipTimeMilestones.recoverFriendSince(null, null, List.of(), null, 1L, 2L, 99));
        // The sixth argument -3 is negative and is skipped, leaving the last default 99.
        assertEquals(99L, FriendshipTimeMilestones.recoverFriendSince(null, null, null, null, null, -3L, 99));
    }

    @Test
    void pairKeyIsUnorderedDirectionKeyIsNot() {
        UUID x = new UUID(0, 1), y = new UUID(0, 2);
        Map<PairKey, Integer> daily = new HashMap<>();
        daily.merge(new PairKey(y, x), 3, Integer::sum);
        daily.merge(new PairKey(x, y), 2, Integer::sum);
        // Both merges land on one key: 3 + 2 = 5.
        assertEquals(Map.of(new PairKey(x, y), 5), daily);
        PairKey k = new PairKey(y, x);
        // (y, x) is stored with x, the smaller UUID, as a.
        assertEquals(x, k.a);
        assertEquals(k, new PairKey(k.b, k.a));
        assertNotEquals(new PairKey.DirectionKey(x, y), new PairKey.DirectionKey(y, x));
    }
}
