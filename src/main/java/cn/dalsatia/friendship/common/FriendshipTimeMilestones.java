/*
 * Works out day-based friendship milestones and the string keys that record and show them.
 * reachedBy lists the thresholds a day count has passed, and elapsedDays turns two day numbers
 * into an inclusive count. recoverFriendSince picks a start day from whatever records exist, and
 * parseMemoryKey reads a threshold back from a stored memory key in either the current or the
 * older format.
 */
package cn.dalsatia.friendship.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FriendshipTimeMilestones {
    /**
     * Fixed thresholds below 500; reachedBy adds each multiple of 100 from 500 on.
     */
    private static final int[] EARLY_DAYS = {7, 30, 100, 365};

    private FriendshipTimeMilestones() {
    }

    public static List<Integer> reachedBy(int days) {
        List<Integer> result = new ArrayList<>();
        for (int threshold : EARLY_DAYS) {
            if (threshold <= days) {
                result.add(threshold);
            }
        }
        // The counter is a long, so adding 100 cannot wrap when days is near Integer.MAX_VALUE.
        // Example: 720 days gives 7, 30, 100, 365, 500, 600, 700.
        for (long threshold = 500L; threshold <= days; threshold += 100L) {
            result.add((int) threshold);
        }
        return result;
    }

    /**
     * Inclusive count: first day 10 and current day 12 give 3, and the same day gives 1. A current
     * day before the first gives 0, and very large gaps clamp to Integer.MAX_VALUE.
     */
    public static int elapsedDays(long currentDay, long firstDay) {
        long value = currentDay - firstDay + 1L;
        if (value <= 0L) {
            return 0;
        }
        return value >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }

    public static String completionKey(String partnerUuid, int threshold) {
        return partnerUuid + ":" + threshold;
    }

    /**
     * Takes the first source that yields a nonnegative day: the later stored friend-since date,
     * then the later first-friend memory day, then the later first-acquaintance day, else
     * currentDay. Null and negative values count as absent; for example, dates null and -3 fall
     * through, and memory days 12 and 15 give 15.
     */
    public static long recoverFriendSince(Long selfDate, Long partnerDate,
                                          Collection<FriendshipPlayerDataFile.EventRecord> selfMemories,
                                          Collection<FriendshipPlayerDataFile.EventRecord> partnerMemories,
                                          Long selfFirstAcq, Long partnerFirstAcq, long currentDay) {
        long existingDate = Math.max(validDate(selfDate), validDate(partnerDate));
        if (existingDate >= 0L) {
            return existingDate;
        }
        long memoryDate = Math.max(
                firstFriendMemoryDay(selfMemories),
                firstFriendMemoryDay(partnerMemories)
        );
        if (memoryDate >= 0L) {
            return memoryDate;
        }
        long acquisitionDate = Math.max(validDate(selfFirstAcq), validDate(partnerFirstAcq));
        return acquisitionDate >= 0L ? acquisitionDate : currentDay;
    }

    /**
     * Latest day among first-friend memories, or -1 for a null, empty or unmatched collection.
     */
    private static long firstFriendMemoryDay(Collection<FriendshipPlayerDataFile.EventRecord> memories) {
        if (memories == null) {
            return -1L;
        }
        long result = -1L;
        for (FriendshipPlayerDataFile.EventRecord memory : memories) {
            if ("memory.friendship.first_friend".equals(memory.key())) {
                result = Math.max(result, memory.day());
            }
        }
        return result;
    }

    private static long validDate(Long value) {
        return value != null && value >= 0L ? value : -1L;
    }

    public static String memoryKey(int threshold) {
        return "memory.friendship.time_milestone_day:" + threshold;
    }

    /**
     * Only 7, 30, 100 and 365 have their own keys; any other threshold, such as 500, gets the
     * generic key.
     */
    public static String messageKey(int threshold) {
        return switch (threshold) {
            case 7 -> "message.friendship.time_milestone_7_named";
            case 30 -> "message.friendship.time_milestone_30_named";
            case 100 -> "message.friendship.time_milestone_100_named";
            case 365 -> "message.friendship.time_milestone_365_named";
            default -> "message.friendship.time_milestone_generic_named";
        };
    }

    /**
     * Returns null for null input, an unknown prefix or an unparsable number.
     */
    public static MemoryDisplay parseMemoryKey(String encodedKey) {
        if (encodedKey == null) {
            return null;
        }
        String currentPrefix = "memory.friendship.time_milestone_day:";
        if (encodedKey.startsWith(currentPrefix)) {
            try {
                return new MemoryDisplay(Integer.parseInt(encodedKey.substring(currentPrefix.length())));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        String legacyPrefix = "memory.friendship.time_milestone_named:";
        if (!encodedKey.startsWith(legacyPrefix)) {
            return null;
        }
        String rest = encodedKey.substring(legacyPrefix.length());
        int separator = rest.indexOf(':');
        // The older key holds a threshold, a colon and further text. Only the part before that
        // colon is parsed, so a missing colon or an empty number part gives null.
        if (separator <= 0) {
            return null;
        }
        try {
            return new MemoryDisplay(Integer.parseInt(rest.substring(0, separator)));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    public record MemoryDisplay(int threshold) {
    }
}
