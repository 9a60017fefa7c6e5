/*
 * Reads and writes the mod's per-day state as one pretty-printed JSON object at
 * friendship_data/daily_state.json under the world root. load fills collections the caller already
 * owns and returns the recap day through a one-element array. save builds a fresh JSON tree from
 * the same collections and overwrites the file. Both sides share two key formats: direction keys
 * are written as "uuidA>uuidB", and each day-indexed set is an object keyed by the day number in
 * decimal. Each read helper has a matching write helper, so a change to one side needs the same
 * change on the other.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.core.PairKey;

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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * JSON persistence for daily state:
 * daily points, lastRenewDay, dailyOnceActions, comfort-cry tracking,
 * sleep tracking, and recap cursor.
 *
 * <p>Storage file: {@code <world>/friendship_data/daily_state.json}
 */
public final class FriendshipNeoForgeDailyStorage {

    /**
     * Used only for output; load parses with JsonParser, so pretty printing affects only the file
     * layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "daily_state.json";

    /**
     * Holds only static methods and is never instantiated.
     */
    private FriendshipNeoForgeDailyStorage() {}

    /**
     * The path is resolved from the world root of the server passed in on each call, so it follows
     * whichever world is loaded.
     */
    private static Path filePath(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("friendship_data").resolve(FILE_NAME);
    }

    // ── Load ──

    public static void load(MinecraftServer server,
                            Map<String, Integer> dailyPoints,
                            Map<PairKey.DirectionKey, Long> lastRenewDay,
                            Set<String> dailyOnceActions,
                            Map<Long, Set<PairKey.DirectionKey>> comfortCryGiven,
                            Map<Long, Set<UUID>> sleptPlayers,
                            Map<Long, Set<UUID>> wokePlayers,
                            Map<Long, Set<String>> sleepBonusGiven,
                            long[] lastRecapDayOut) {
        Path file = filePath(server);
        // A missing file, as on a new world, leaves every target untouched and lastRecapDayOut as
        // the caller set it.
        if (!Files.exists(file)) {
            return;
        }
        // A read, parse or number error is logged, and entries read before it remain in the
        // targets.
        try {
            String json = Files.readString(file, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();

            // dailyPoints: { key -> points }
            JsonObject dpRaw = root.getAsJsonObject("dailyPoints");
            // Each section is optional and an absent field is skipped. Entries are put into the
            // targets without clearing them first, so a key already present is overwritten and any
            // others the caller held remain.
            if (dpRaw != null) {
                for (Map.Entry<String, JsonElement> e : dpRaw.entrySet()) {
                    dailyPoints.put(e.getKey(), e.getValue().getAsInt());
                }
            }

            // lastRenewDay: { "uuidA>uuidB" -> day }
            JsonObject lrdRaw = root.getAsJsonObject("lastRenewDay");
            if (lrdRaw != null) {
                for (Map.Entry<String, JsonElement> e : lrdRaw.entrySet()) {
                    PairKey.DirectionKey dk = parseDirectionKey(e.getKey());
                    // A key that does not split into two UUIDs is dropped silently rather than
                    // aborting the load.
                    if (dk != null) {
                        lastRenewDay.put(dk, e.getValue().getAsLong());
                    }
                }
            }

            // dailyOnceActions: [ string, ... ]
            readStringSet(root, "dailyOnceActions", dailyOnceActions);

            // comfortCryGiven: { "day" -> [ "A>B", ... ] }
            readDirectionKeyDaySet(root, "comfortCryGiven", comfortCryGiven);

            // sleptPlayers: { "day" -> [ uuidStr, ... ] }
            readUuidDaySet(root, "sleptPlayers", sleptPlayers);

            // wokePlayers
            readUuidDaySet(root, "wokePlayers", wokePlayers);

            // sleepBonusGiven: { "day" -> [ string, ... ] }
            readStringDaySet(root, "sleepBonusGiven", sleepBonusGiven);

            // lastRecapDay
            if (root.has("lastRecapDay")) {
                // The value is written only when the field exists, so the caller's prior value
                // survives a file without it. The one-element array lets this void method hand
                // back a primitive.
                lastRecapDayOut[0] = root.get("lastRecapDay").getAsLong();
            }

        } catch (IOException | RuntimeException e) {
            FriendshipNeoForge.LOGGER.error("Failed to load daily state", e);
        }
    }

    // ── Save ──

    public static void save(MinecraftServer server,
                            Map<String, Integer> dailyPoints,
                            Map<PairKey.DirectionKey, Long> lastRenewDay,
                            Set<String> dailyOnceActions,
                            Map<Long, Set<PairKey.DirectionKey>> comfortCryGiven,
                            Map<Long, Set<UUID>> sleptPlayers,
                            Map<Long, Set<UUID>> wokePlayers,
                            Map<Long, Set<String>> sleepBonusGiven,
                            long lastRecapDay) {
        JsonObject root = new JsonObject();
        // load in this class never reads this field.
        root.addProperty("version", 1);

        // dailyPoints
        JsonObject dpRaw = new JsonObject();
        for (Map.Entry<String, Integer> e : dailyPoints.entrySet()) {
            dpRaw.addProperty(e.getKey(), e.getValue());
        }
        root.add("dailyPoints", dpRaw);

        // lastRenewDay
        JsonObject lrdRaw = new JsonObject();
        for (Map.Entry<PairKey.DirectionKey, Long> e : lastRenewDay.entrySet()) {
            // This is the same "a>b" format that directionKeyStr produces and that
            // parseDirectionKey reverses on load.
            lrdRaw.addProperty(e.getKey().a().toString() + ">" + e.getKey().b().toString(), e.getValue());
        }
        root.add("lastRenewDay", lrdRaw);

        // dailyOnceActions
        writeStringSet(root, "dailyOnceActions", dailyOnceActions);

        // comfortCryGiven
        writeDirectionKeyDaySet(root, "comfortCryGiven", comfortCryGiven);

        // sleptPlayers
        writeUuidDaySet(root, "sleptPlayers", sleptPlayers);

        // wokePlayers
        writeUuidDaySet(root, "wokePlayers", wokePlayers);

        // sleepBonusGiven
        writeStringDaySet(root, "sleepBonusGiven", sleepBonusGiven);

        // lastRecapDay
        root.addProperty("lastRecapDay", lastRecapDay);

        Path file = filePath(server);
        try {
            // The friendship_data directory may not exist on a first save, so it is created before
            // writing. The file is then replaced whole on each save.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Only IOException is caught here; the failure is logged and not rethrown, so the
            // caller continues either way.
            FriendshipNeoForge.LOGGER.error("Failed to save daily state", e);
        }
    }

    // ── Helpers ──

    private static PairKey.DirectionKey parseDirectionKey(String s) {
        // The string is split at the first '>'. UUID strings hold only hex digits and hyphens, so
        // a saved key has exactly one separator. idx <= 0 rejects a missing separator (-1) or an
        // empty left side (0), as in ">uuid".
        int idx = s.indexOf('>');
        if (idx <= 0) {
            return null;
        }
        try {
            UUID a = UUID.fromString(s.substring(0, idx));
            UUID b = UUID.fromString(s.substring(idx + 1));
            return new PairKey.DirectionKey(a, b);
        } catch (Exception e) {
            return null;
        }
    }

    private static String directionKeyStr(PairKey.DirectionKey key) {
        return key.a() + ">" + key.b();
    }

    // ── Generic JSON helpers ──

    private static void readStringSet(JsonObject root, String field, Set<String> target) {
        JsonArray raw = root.getAsJsonArray(field);
        // An absent field yields null, and the target is left as it was.
        if (raw == null) return;
        for (JsonElement el : raw) {
            target.add(el.getAsString());
        }
    }

    private static void writeStringSet(JsonObject root, String field, Set<String> data) {
        JsonArray raw = new JsonArray();
        for (String value : data) {
            raw.add(value);
        }
        root.add(field, raw);
    }

    private static void readDirectionKeyDaySet(JsonObject root, String field,
                                               Map<Long, Set<PairKey.DirectionKey>> target) {
        JsonObject raw = root.getAsJsonObject(field);
        if (raw == null) return;
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
            // Day keys must be decimal longs. A non-numeric key throws NumberFormatException,
            // which load catches, so no field after this one in load's order is read.
            long day = Long.parseLong(e.getKey());
            // A new set is built for each day, and the put below replaces any set the target
            // already held for that day.
            Set<PairKey.DirectionKey> set = ConcurrentHashMap.newKeySet();
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                // Entries that fail to parse are left out of the day's set, but the day itself is
                // still stored, even if its set ends up empty.
                PairKey.DirectionKey key = parseDirectionKey(el.getAsString());
                if (key != null) {
                    set.add(key);
                }
            }
            target.put(day, set);
        }
    }

    private static void writeDirectionKeyDaySet(JsonObject root, String field,
                                                Map<Long, Set<PairKey.DirectionKey>> data) {
        JsonObject raw = new JsonObject();
        for (Map.Entry<Long, Set<PairKey.DirectionKey>> e : data.entrySet()) {
            JsonArray arr = new JsonArray();
            for (PairKey.DirectionKey key : e.getValue()) {
                arr.add(directionKeyStr(key));
            }
            // Long keys become decimal strings, which matches the Long.parseLong in the read
            // helpers.
            raw.add(e.getKey().toString(), arr);
        }
        root.add(field, raw);
    }

    private static void readUuidDaySet(JsonObject root, String field, Map<Long, Set<UUID>> target) {
        JsonObject raw = root.getAsJsonObject(field);
        if (raw == null) return;
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
            long day = Long.parseLong(e.getKey());
            Set<UUID> set = ConcurrentHashMap.newKeySet();
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                // Bad UUID strings are skipped one at a time. A bad day key, by contrast, aborts
                // the rest of the load.
                try {
                    set.add(UUID.fromString(el.getAsString()));
                } catch (IllegalArgumentException ignored) {
                }
            }
            target.put(day, set);
        }
    }

    private static void writeUuidDaySet(JsonObject root, String field, Map<Long, Set<UUID>> data) {
        JsonObject raw = new JsonObject();
        for (Map.Entry<Long, Set<UUID>> e : data.entrySet()) {
            JsonArray arr = new JsonArray();
            for (UUID uuid : e.getValue()) {
                arr.add(uuid.toString());
            }
            raw.add(e.getKey().toString(), arr);
        }
        root.add(field, raw);
    }

    private static void readStringDaySet(JsonObject root, String field, Map<Long, Set<String>> target) {
        JsonObject raw = root.getAsJsonObject(field);
        if (raw == null) return;
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
            long day = Long.parseLong(e.getKey());
            // This is a plain HashSet, while the UUID and direction-key day sets use
            // ConcurrentHashMap key sets.
            Set<String> set = new HashSet<>();
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                // A non-string element throws here, which load catches and logs.
                set.add(el.getAsString());
            }
            target.put(day, set);
        }
    }

    private static void writeStringDaySet(JsonObject root, String field, Map<Long, Set<String>> data) {
        JsonObject raw = new JsonObject();
        for (Map.Entry<Long, Set<String>> e : data.entrySet()) {
            JsonArray arr = new JsonArray();
            for (String s : e.getValue()) {
                arr.add(s);
            }
            raw.add(e.getKey().toString(), arr);
        }
        root.add(field, raw);
    }
}
