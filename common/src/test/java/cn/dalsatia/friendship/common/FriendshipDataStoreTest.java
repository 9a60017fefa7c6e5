/*
 * Checks that the player-data store writes a JSON file per UUID under dataDir and reads it back. A
 * fully filled FriendshipPlayerDataFile must survive save then load section by section. A missing
 * file must load as defaults and be created. Truncated JSON must throw, while well-formed JSON
 * with wrongly typed entries loads with those entries dropped. Each test gets its own @TempDir and
 * random UUID, so no test sees another's files.
 */
package cn.dalsatia.friendship.common;

import static org.junit.jupiter.api.Assertions.*;

import cn.dalsatia.friendship.common.FriendshipPlayerDataFile.EventRecord;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FriendshipDataStoreTest {
    @TempDir Path dir;
    final UUID id = UUID.randomUUID();

    @Test
    void saveThenLoadKeepsEverySection() throws Exception {
        FriendshipPlayerDataFile d = new FriendshipPlayerDataFile();
        // The quote and backslash make the round trip exercise string escaping.
        d.playerName = "Al \"the\" \\ pal";
        // Above int range, so lastSeenMs must be kept as a long; the 9_000_000_000 time total
        // below checks the same for map values.
        d.lastSeenMs = 1_700_000_000_123L;
        d.points.put("p1", 350);
        d.points.put("p2", 4);
        d.skills.put("headpat", false);
        d.friends.add("p1");
        d.outgoingRequests.add("p3");
        d.firstAcqDay.put("p1", 3L);
        d.friendSince.put("p1", 5L);
        d.completedTimeMilestones.add("p1:7");
        d.totalTimeTogether.put("p1", 9_000_000_000L);
        d.events.put("p1", List.of(new EventRecord(3, "a"), new EventRecord(4, "b")));
        d.memories.put("p1", List.of(new EventRecord(5, "memory.friendship.first_friend")));
        d.completedAchievements.add("ach");
        d.achievementProgress.put("ach2", 2);
        d.playerSettings.put("voice", 2);
        FriendshipDataStore.save(dir, id, d);

        FriendshipPlayerDataFile r = FriendshipDataStore.load(dir, id);
        assertEquals(d.playerName, r.playerName);
        assertEquals(d.lastSeenMs, r.lastSeenMs);
        assertEquals(d.points, r.points);
        assertEquals(d.skills, r.skills);
        assertEquals(d.friends, r.friends);
        assertEquals(d.outgoingRequests, r.outgoingRequests);
        assertEquals(d.firstAcqDay, r.firstAcqDay);
        assertEquals(d.friendSince, r.friendSince);
        assertEquals(d.completedTimeMilestones, r.completedTimeMilestones);
        assertEquals(d.totalTimeTogether, r.totalTimeTogether);
        assertEquals(d.events, r.events);
        assertEquals(d.memories, r.memories);
        assertEquals(d.completedAchievements, r.completedAchievements);
        assertEquals(d.achievementProgress, r.achievementProgress);
        assertEquals(d.playerSettings, r.playerSettings);
        // Save must leave no id.json.tmp file behind in the data folder.
        assertFalse(Files.exists(FriendshipDataStore.dataDir(dir).resolve(id + ".json.tmp")));
        // loadAll returns the same data, keyed by player UUID.
        assertEquals(r.points, FriendshipDataStore.loadAll(dir).get(id).points);
    }

    @Test
    void missingFileGivesDefaultsAndIsWritten() throws Exception {
        FriendshipPlayerDataFile r = FriendshipDataStore.load(dir, id);
        assertTrue(r.points.isEmpty() && r.friends.isEmpty() && r.events.isEmpty());
        // Defaults carry CURRENT_VERSION.
        assertEquals(FriendshipPlayerDataFile.CURRENT_VERSION, r.version);
        assertTrue(Files.exists(FriendshipDataStore.dataDir(dir).resolve(id + ".json")));
    }

    @Test
    void corruptFileThrowsAndBadEntriesAreDropped() throws Exception {
        Path file = FriendshipDataStore.dataDir(dir).resolve(id + ".json");
        Files.createDirectories(file.getParent());
        // An unclosed object is invalid JSON, so load throws rather than returning defaults.
        Files.writeString(file, "{\"points\": {\"p1\": 3");
        assertThrows(RuntimeException.class, () -> FriendshipDataStore.load(dir, id));

        // In p1, 1 is not an object and {"day":2} has no key, so both go; {"key":"k"} stays with
        // day 0. p2 maps to a number, not a list, and friends is 7, not an array, so neither is
        // kept.
        Files.writeString(file, "{\"events\": {\"p1\": [1, {\"day\": 2}, {\"key\": \"k\"}], \"p2\": 5}, \"friends\": 7}");
        FriendshipPlayerDataFile r = FriendshipDataStore.load(dir, id);
        assertEquals(List.of(new EventRecord(0, "k")), r.events.get("p1"));
        assertFalse(r.events.containsKey("p2"));
        assertTrue(r.friends.isEmpty());
    }
}
