/*
 * Holds one player's saved friendship record: relation sets, per-partner points and dates, event
 * and memory logs, achievement state and settings. Each collection is a concurrent map or
 * concurrent key set in a final field, so code changes contents in place and separate threads can
 * touch entries without extra locks.
 */
package cn.dalsatia.friendship.common;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FriendshipPlayerDataFile {
    public static final int CURRENT_VERSION = 2;

    public int version = CURRENT_VERSION;
    public String playerName = "";
    public long lastSeenMs = 0L;
    /**
     * Keyed by friend entry; the achievement helper reads a missing key as 0 points.
     */
    public final Map<String, Integer> points = new ConcurrentHashMap<>();
    public final Map<String, Boolean> skills = new ConcurrentHashMap<>();
    public final Map<String, Long> firstAcqDay = new ConcurrentHashMap<>();
    public final Set<String> friends = ConcurrentHashMap.newKeySet();
    public final Set<String> outgoingRequests = ConcurrentHashMap.newKeySet();
    public final Set<String> incomingRequests = ConcurrentHashMap.newKeySet();
    public final Set<String> blockedPlayers = ConcurrentHashMap.newKeySet();
    public final Map<String, Long> friendSince = new ConcurrentHashMap<>();
    public final Set<String> completedTimeMilestones = ConcurrentHashMap.newKeySet();
    public final Map<String, Long> totalTimeTogether = new ConcurrentHashMap<>();
    public final Map<String, List<EventRecord>> events = new ConcurrentHashMap<>();
    public final Map<String, List<EventRecord>> memories = new ConcurrentHashMap<>();
    public final Set<String> tutorials = ConcurrentHashMap.newKeySet();
    public final Set<String> completedAchievements = ConcurrentHashMap.newKeySet();
    public final Map<String, Integer> achievementProgress = new ConcurrentHashMap<>();
    public final Map<String, Integer> playerSettings = new ConcurrentHashMap<>();

    /**
     * A day number paired with a string key; recoverFriendSince searches these records for the
     * first-friend key.
     */
    public record EventRecord(int day, String key) {
    }
}
