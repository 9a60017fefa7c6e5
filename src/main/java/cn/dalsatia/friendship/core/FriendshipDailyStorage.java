/*
 * Saves and restores the friendship system's per-day state as one pretty-printed JSON file beside
 * the per-player files. The maps are owned by the caller: load fills them and save reads them.
 * PairKeys are written as "a:b" and DirectionKeys as "a>b", with day numbers as decimal object
 * keys and each set as an array of strings. load merges into the given maps, skips missing
 * sections and unreadable keys, and on any read or parse error logs it and keeps whatever was
 * loaded so far. save rebuilds the whole document on each call and overwrites the file.
 */
package cn.dalsatia.friendship.core;

import cn.dalsatia.friendship.FriendshipMod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3218;

/**
 * Persists daily state (points, actions, records) to {@code daily_state.json},
 * separately from the per-player files.
 */
public final class FriendshipDailyStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "daily_state.json";

    private FriendshipDailyStorage() {}

    // ------------------------------------------------------------------ path
    private static Path filePath(class_3218 world) {
        // The file sits directly under FriendshipStorage.basePath for the given world.
        return FriendshipStorage.basePath(world).resolve(FILE_NAME);
    }

    // ========================================================================
    // Load
    // ========================================================================

    public static void load(class_3218 world,
                            Map<PairKey, Map<Long, Integer>> dailyPoints,
                            Map<PairKey.DirectionKey, Long> lastRenewDay,
                            Map<Long, Set<PairKey.DirectionKey>> headpatGiven,
                            Map<Long, Set<PairKey.DirectionKey>> flowerGiven,
                            Map<Long, Set<PairKey.DirectionKey>> comfortCryGiven,
                            Map<Long, Set<PairKey>> sleepBonusGiven,
                            Map<Long, Set<UUID>> sleptPlayers,
                            Map<Long, Set<UUID>> wokePlayers,
                            long[] lastRecapDayOut) {
        Path file = filePath(world);
        // With no file, every map and lastRecapDayOut[0] keep the values the caller passed in.
        if (!Files.exists(file)) return;

        try {
            String json = Files.readString(file, StandardCharsets.UTF_8);
            // getAsJsonObject throws when the top-level value is not an object; the catch below
            // turns that into a logged error with nothing loaded.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();

            // dailyPoints
            JsonObject dpRaw = root.getAsJsonObject("dailyPoints");
            if (dpRaw != null) {
                for (Map.Entry<String, JsonElement> e : dpRaw.entrySet()) {
                    // A pair key that cannot be parsed drops that pair's whole day map.
                    PairKey pk = parsePairKey(e.getKey());
                    if (pk == null) continue;
                    // Each pair gets a fresh concurrent map, and put replaces any map the caller
                    // already held for that pair.
                    Map<Long, Integer> dayMap = new ConcurrentHashMap<>();
                    JsonObject dayRaw = e.getValue().getAsJsonObject();
                    for (Map.Entry<String, JsonElement> de : dayRaw.entrySet()) {
                        // A day key that is not a number, such as "x", throws
                        // NumberFormatException. That ends the whole load, but sections already
                        // read stay in the maps.
                        dayMap.put(Long.parseLong(de.getKey()), de.getValue().getAsInt());
                    }
                    dailyPoints.put(pk, dayMap);
                }
            }

            // lastRenewDay
            JsonObject lrdRaw = root.getAsJsonObject("lastRenewDay");
            if (lrdRaw != null) {
                for (Map.Entry<String, JsonElement> e : lrdRaw.entrySet()) {
                    PairKey.DirectionKey dk = parseDirectionKey(e.getKey());
                    if (dk == null) continue;
                    // Entries from the file overwrite any existing value for the same direction
                    // key.
                    lastRenewDay.put(dk, e.getValue().getAsLong());
                }
            }

            // directional daily sets
            readDirectionKeyDaySet(root, "headpatGiven", headpatGiven);
            readDirectionKeyDaySet(root, "flowerGiven", flowerGiven);
            readDirectionKeyDaySet(root, "comfortCryGiven", comfortCryGiven);

            // pair daily set
            readPairKeyDaySet(root, "sleepBonusGiven", sleepBonusGiven);

            // uuid daily sets
            readUuidDaySet(root, "sleptPlayers", sleptPlayers);
            readUuidDaySet(root, "wokePlayers", wokePlayers);

            // lastRecapDay
            if (root.has("lastRecapDay")) {
                // lastRecapDayOut works as an out parameter, and only index 0 is written; it stays
                // unchanged when the key is absent.
                lastRecapDayOut[0] = root.get("lastRecapDay").getAsLong();
            }
        } catch (IOException | RuntimeException e) {
            FriendshipMod.LOGGER.error("Failed to load daily state", e);
        }
    }

    // ========================================================================
    // Save
    // ========================================================================

    public static void save(class_3218 world,
                            Map<PairKey, Map<Long, Integer>> dailyPoints,
                            Map<PairKey.DirectionKey, Long> lastRenewDay,
                            Map<Long, Set<PairKey.DirectionKey>> headpatGiven,
                            Map<Long, Set<PairKey.DirectionKey>> flowerGiven,
                            Map<Long, Set<PairKey.DirectionKey>> comfortCryGiven,
                            Map<Long, Set<PairKey>> sleepBonusGiven,
                            Map<Long, Set<UUID>> sleptPlayers,
                            Map<Long, Set<UUID>> wokePlayers,
                            long lastRecapDay) {
        JsonObject root = new JsonObject();
        // The version is written, but load does not read it.
        root.addProperty("version", 1);

        // dailyPoints
        JsonObject dpRaw = new JsonObject();
        for (Map.Entry<PairKey, Map<Long, Integer>> e : dailyPoints.entrySet()) {
            JsonObject dayMap = new JsonObject();
            for (Map.Entry<Long, Integer> de : e.getValue().entrySet()) {
                dayMap.addProperty(de.getKey().toString(), de.getValue());
            }
            // Each pair key is written by pairKeyStr, so parsePairKey reads it back into the same
            // two UUIDs in the same order.
            dpRaw.add(pairKeyStr(e.getKey()), dayMap);
        }
        root.add("dailyPoints", dpRaw);

        // lastRenewDay
        JsonObject lrdRaw = new JsonObject();
        for (Map.Entry<PairKey.DirectionKey, Long> e : lastRenewDay.entrySet()) {
            lrdRaw.addProperty(directionKeyStr(e.getKey()), e.getValue());
        }
        root.add("lastRenewDay", lrdRaw);

        // directional daily sets
        writeDirectionKeyDaySet(root, "headpatGiven", headpatGiven);
        writeDirectionKeyDaySet(root, "flowerGiven", flowerGiven);
        writeDirectionKeyDaySet(root, "comfortCryGiven", comfortCryGiven);

        // pair daily set
        writePairKeyDaySet(root, "sleepBonusGiven", sleepBonusGiven);

        // uuid daily sets
        writeUuidDaySet(root, "sleptPlayers", sleptPlayers);
        writeUuidDaySet(root, "wokePlayers", wokePlayers);

        // lastRecapDay
        root.addProperty("lastRecapDay", lastRecapDay);

        Path file = filePath(world);
        try {
            // The parent directories are created first so the first save on a new world does not
            // fail.
            Files.createDirectories(file.getParent());
            // Files.writeString with no options creates or truncates the file, so the stored state
            // is only what these maps hold now.
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            FriendshipMod.LOGGER.error("Failed to save daily state", e);
        }
    }

    // ========================================================================
    // Key ser/de
    // ========================================================================

    private static String directionKeyStr(PairKey.DirectionKey dk) {
        // The first UUID comes before '>', so the direction key (x, y) and the key (y, x) give
        // different strings.
        return dk.a().toString() + ">" + dk.b().toString();
    }

    private static PairKey.DirectionKey parseDirectionKey(String s) {
        int idx = s.indexOf('>');
        // An index of -1 means there is no separator, and 0 means the first part is empty. Both
        // return null without throwing. A UUID string uses only hex digits and hyphens, so the
        // first separator is the real split point.
        if (idx <= 0) return null;
        try {
            UUID a = UUID.fromString(s.substring(0, idx));
            UUID b = UUID.fromString(s.substring(idx + 1));
            return new PairKey.DirectionKey(a, b);
        } catch (Exception e) {
            return null;
        }
    }

    private static String pairKeyStr(PairKey pk) {
        // The order follows the a and b fields as stored in the PairKey, and ':' cannot occur
        // inside a UUID string.
        return pk.a.toString() + ":" + pk.b.toString();
    }

    private static PairKey parsePairKey(String s) {
        int idx = s.indexOf(':');
        if (idx <= 0) return null;
        try {
            UUID a = UUID.fromString(s.substring(0, idx));
            UUID b = UUID.fromString(s.substring(idx + 1));
            return new PairKey(a, b);
        } catch (Exception e) {
            return null;
        }
    }

    // ========================================================================
    // Directional daily sets
    // ========================================================================

    private static void readDirectionKeyDaySet(JsonObject root, String field,
                                               Map<Long, Set<PairKey.DirectionKey>> target) {
        JsonObject raw = root.getAsJsonObject(field);
        if (raw == null) return;
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
            // A non-numeric day key throws out of this helper and ends the caller's load.
            long day = Long.parseLong(e.getKey());
            Set<PairKey.DirectionKey> set = ConcurrentHashMap.newKeySet();
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                PairKey.DirectionKey dk = parseDirectionKey(el.getAsString());
                // Unreadable entries are dropped one by one, and the rest of that day's set is
                // kept.
                if (dk != null) set.add(dk);
            }
            // A day whose array is empty still gets an empty set in the target map.
            target.put(day, set);
        }
    }

    private static void writeDirectionKeyDaySet(JsonObject root, String field,
                                                Map<Long, Set<PairKey.DirectionKey>> data) {
        JsonObject raw = new JsonObject();
        for (Map.Entry<Long, Set<PairKey.DirectionKey>> e : data.entrySet()) {
            JsonArray arr = new JsonArray();
            // Every set is written, including empty ones, so a day with an empty set still exists
            // after a save and load.
            for (PairKey.DirectionKey dk : e.getValue()) arr.add(directionKeyStr(dk));
            raw.add(e.getKey().toString(), arr);
        }
        root.add(field, raw);
    }

    // ========================================================================
    // Pair daily sets
    // ========================================================================

    private static void readPairKeyDaySet(JsonObject root, String field,
                                          Map<Long, Set<PairKey>> target) {
        JsonObject raw = root.getAsJsonObject(field);
        if (raw == null) return;
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
            long day = Long.parseLong(e.getKey());
            Set<PairKey> set = ConcurrentHashMap.newKeySet();
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                PairKey pk = parsePairKey(el.getAsString());
                if (pk != null) set.add(pk);
            }
            target.put(day, set);
        }
    }

    private static void writePairKeyDaySet(JsonObject root, String field,
                                           Map<Long, Set<PairKey>> data) {
        JsonObject raw = new JsonObject();
        for (Map.Entry<Long, Set<PairKey>> e : data.entrySet()) {
            JsonArray arr = new JsonArray();
            // Uses the same "a:b" form as the dailyPoints keys, so both sections are read by
            // parsePairKey.
            for (PairKey pk : e.getValue()) arr.add(pairKeyStr(pk));
            raw.add(e.getKey().toString(), arr);
        }
        root.add(field, raw);
    }

    // ========================================================================
    // UUID daily sets
    // ========================================================================

    private static void readUuidDaySet(JsonObject root, String field, Map<Long, Set<UUID>> target) {
        JsonObject raw = root.getAsJsonObject(field);
        if (raw == null) return;
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
            long day = Long.parseLong(e.getKey());
            Set<UUID> set = ConcurrentHashMap.newKeySet();
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                // A string that is not a valid UUID is skipped without affecting the other players
                // for that day.
                try { set.add(UUID.fromString(el.getAsString())); } catch (IllegalArgumentException ignored) {}
            }
            target.put(day, set);
        }
    }

    private static void writeUuidDaySet(JsonObject root, String field,
                                        Map<Long, Set<UUID>> data) {
        JsonObject raw = new JsonObject();
        for (Map.Entry<Long, Set<UUID>> e : data.entrySet()) {
            JsonArray arr = new JsonArray();
            // UUID.toString gives the canonical hyphenated form, which UUID.fromString accepts on
            // load.
            for (UUID uuid : e.getValue()) arr.add(uuid.toString());
            raw.add(e.getKey().toString(), arr);
        }
        root.add(field, raw);
    }
}
