/*
 * Stores each player's friendship data as one JSON file per player UUID, in a friendship_data
 * folder resolved from the world. load parses a file into a PlayerFile with Gson, filling defaults
 * for missing keys and creating the file when it is absent. save rebuilds the whole text by hand
 * through the write helpers, and loadAll reads every UUID-named file in the folder. loadAll, load
 * and save are synchronized on the class, so reads and writes of these files do not interleave.
 * LOAD_FAILED links load and save: once a player's file could not be read, save skips that player
 * until a later load succeeds or finds no file.
 */
package cn.dalsatia.friendship.core;

import cn.dalsatia.friendship.FriendshipMod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class FriendshipStorage {
    private static final String DATA_DIR = "friendship_data";
    /**
     * Written into new files and used by load when a file has no "version" key; load does not
     * otherwise check the stored value.
     */
    private static final int CURRENT_VERSION = 1;
    /** Players whose stored file could not be read: it is not written over until a load succeeds. */
    private static final Set<UUID> LOAD_FAILED = ConcurrentHashMap.newKeySet();

    /**
     * Resolved again on every call, so loadAll, load and save always use the folder of the world
     * they are given.
     */
    static Path basePath(net.minecraft.class_3218 world) {
        return world.method_8503().method_27050(net.minecraft.class_5218.field_24188).resolve(DATA_DIR);
    }

    /**
     * In-memory form of one player file. Each field is read and written under a JSON key of the
     * same name. The collections are concurrent, and load only adds to the fresh instance it
     * creates.
     */
    static final class PlayerFile {
        int version = CURRENT_VERSION;
        String playerName = "";
        long lastSeenMs = 0L;
        final Map<String, Integer> points = new ConcurrentHashMap<>();
        final Map<String, Boolean> skills = new ConcurrentHashMap<>();
        final Map<String, Long> firstAcqDay = new ConcurrentHashMap<>();
        final Set<String> friends = ConcurrentHashMap.newKeySet();
        final Set<String> outgoingRequests = ConcurrentHashMap.newKeySet();
        final Set<String> incomingRequests = ConcurrentHashMap.newKeySet();
        final Set<String> blockedPlayers = ConcurrentHashMap.newKeySet();
        final Set<String> tutorials = ConcurrentHashMap.newKeySet();
        final Set<String> completedAchievements = ConcurrentHashMap.newKeySet();
        final Map<String, Integer> achievementProgress = new ConcurrentHashMap<>();
        final Map<String, Long> friendSince = new ConcurrentHashMap<>();
        final Map<String, Long> totalTimeTogether = new ConcurrentHashMap<>();
        final Map<String, List<EventRecord>> events = new ConcurrentHashMap<>();
        final Map<String, List<EventRecord>> memories = new ConcurrentHashMap<>();
        final Map<String, Integer> playerSettings = new ConcurrentHashMap<>();
    }

    /**
     * Holds one day number and text key. It is used for both the events and memories lists, keyed
     * by partner, and is written as {"day": n, "key": "..."}.
     */
    public static final class EventRecord {
        public final int day;
        public final String key;

        public EventRecord(int day, String key) {
            this.day = day;
            this.key = key;
        }
    }





    /**
     * Returns a new map that holds only the files that parsed. Bad names and bad files are logged
     * and left out. On an IOException from listing, the map built so far is returned, so the
     * result is never null.
     */
    static synchronized Map<UUID, PlayerFile> loadAll(net.minecraft.class_3218 world) {
        Map<UUID, PlayerFile> out = new HashMap<>();
        Path dir = basePath(world);
        try {
            Files.createDirectories(dir);
            try (Stream<Path> s = Files.list(dir)) {
                s.filter(p -> p.getFileName().toString().endsWith(".json"))
                    .forEach(p -> {
                        String name = p.getFileName().toString();
                        // This file shares the folder but is not a player file, so it is skipped
                        // before the UUID parse.
                        if ("daily_state.json".equals(name)) return;
                        // Strips the five-character ".json" suffix, so "<uuid>.json" yields just
                        // the UUID text.
                        String uuidStr = name.substring(0, name.length() - ".json".length());
                        UUID id;
                        try {
                            id = UUID.fromString(uuidStr);
                        } catch (IllegalArgumentException ex) {
                            FriendshipMod.LOGGER.warn("Invalid UUID in filename: {}", name);
                            return;
                        }
                        // Catching RuntimeException keeps one malformed file, such as a Gson parse
                        // error or a value of the wrong type, from stopping the rest. That player
                        // is simply missing from the result.
                        try {
                            out.put(id, load(world, id));
                        } catch (RuntimeException ex) {
                            FriendshipMod.LOGGER.error("Failed to parse player data from {}", p, ex);
                        }
                    });
            }
            FriendshipMod.LOGGER.info("Loaded {} player data files from {}", out.size(), dir);
        } catch (IOException e) {
            FriendshipMod.LOGGER.error("Failed to load player data from {}", dir, e);
        }
        return out;
    }

    /**
     * Always returns a PlayerFile. If the file is missing, it is created with defaults through
     * save. If reading fails, the defaults are returned and the player is marked in LOAD_FAILED.
     */
    static synchronized PlayerFile load(net.minecraft.class_3218 world, UUID player) {
        Path dir = basePath(world);
        Path file = dir.resolve(player.toString() + ".json");
        PlayerFile pf = new PlayerFile();
        if (Files.exists(file)) {
            try {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                JsonObject o = JsonParser.parseString(json).getAsJsonObject();
                pf.version = getInt(o, "version", CURRENT_VERSION);
                JsonElement nameRaw = o.get("playerName");
                // A missing or non-primitive value gives an empty name instead of an exception.
                pf.playerName = nameRaw instanceof JsonPrimitive namePrim ? namePrim.getAsString() : "";
                JsonElement lastSeenRaw = o.get("lastSeenMs");
                pf.lastSeenMs = lastSeenRaw instanceof JsonPrimitive lastSeenPrim ? lastSeenPrim.getAsLong() : 0L;

                JsonObject pts = o.getAsJsonObject("points");
                // Values go through getInt with default 0. A value that is not a number throws out
                // of load.
                if (pts != null) for (String k : pts.keySet()) pf.points.put(k, getInt(pts, k, 0));
                JsonObject sk = o.getAsJsonObject("skills");
                if (sk != null) for (String k : sk.keySet()) {
                    JsonElement el = sk.get(k);
                    // A key whose value is absent maps to false.
                    pf.skills.put(k, el != null && el.getAsBoolean());
                }
                JsonObject fa = o.getAsJsonObject("firstAcqDay");
                if (fa != null) for (String k : fa.keySet()) {
                    JsonElement el = fa.get(k);
                    pf.firstAcqDay.put(k, el != null ? el.getAsLong() : 0L);
                }
                readStringSet(o, "friends", pf.friends);
                readStringSet(o, "outgoingRequests", pf.outgoingRequests);
                readStringSet(o, "incomingRequests", pf.incomingRequests);
                readStringSet(o, "blockedPlayers", pf.blockedPlayers);
                readIntMap(o, "playerSettings", pf.playerSettings);
                readStringSet(o, "tutorials", pf.tutorials);
                readStringSet(o, "completedAchievements", pf.completedAchievements);
                // Guarded with has() instead of a null check like the other objects. A present key
                // is read the same way as points.
                if (o.has("achievementProgress")) {
                JsonObject ap = o.getAsJsonObject("achievementProgress");
                for (String k : ap.keySet()) pf.achievementProgress.put(k, getInt(ap, k, 0));
            }
                readLongMap(o, "friendSince", pf.friendSince);
                readLongMap(o, "totalTimeTogether", pf.totalTimeTogether);
                readEvents(o, "events", pf.events);
                readEvents(o, "memories", pf.memories);
                FriendshipMod.LOGGER.debug("Loaded player data for {} from {}", player, file);
                // A successful parse clears any earlier failure mark, so saves for this player
                // resume.
                LOAD_FAILED.remove(player);
            } catch (IOException e) {
                // The returned pf holds only defaults. Marking the player stops save from
                // overwriting the unreadable file with them.
                LOAD_FAILED.add(player);
                FriendshipMod.LOGGER.error("Failed to load player data for {} from {}", player, file, e);
            }
        } else {
            // Cleared before save so the default file is written even if an earlier read of this
            // player failed.
            LOAD_FAILED.remove(player);
            // File doesn't exist, create it with default values
            save(world, player, pf);
            FriendshipMod.LOGGER.debug("Created new player data for {} at {}", player, file);
        }
        return pf;
    }

    /**
     * Rewrites the whole file from pf, building the JSON text by hand. Each key written here must
     * match the key load reads, or that field is lost on the next load. If the directory cannot be
     * created, or the player's last load could not read the file, nothing is written.
     */
    static synchronized void save(net.minecraft.class_3218 world, UUID player, PlayerFile pf) {
        if (LOAD_FAILED.contains(player)) return;
        Path dir = basePath(world);
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            FriendshipMod.LOGGER.error("Failed to create data directory: {}", dir, e);
            return;
        }
        Path file = dir.resolve(player.toString() + ".json");
        StringBuilder sb = new StringBuilder();
        // Keys are written in a different order than load reads them. That is harmless, since load
        // looks each key up by name.
        sb.append("{\n");
        sb.append("  \"version\": ").append(pf.version).append(",\n");
        sb.append("  \"playerName\": \"").append(escape(pf.playerName)).append("\",\n");
        sb.append("  \"lastSeenMs\": ").append(pf.lastSeenMs).append(",\n");
        sb.append("  \"points\": {\n");
        // The comma test is i < size-1 before incrementing. With 3 entries, i=0 and i=1 get ",\n"
        // and i=2 gets "\n", so the last entry has no trailing comma.
        int i = 0; for (var e : pf.points.entrySet()) { sb.append("    \"").append(e.getKey()).append("\": ").append(e.getValue()); sb.append(i++ < pf.points.size()-1?",\n":"\n"); }
        sb.append("  },\n");
        sb.append("  \"skills\": {\n");
        i = 0; for (var e : pf.skills.entrySet()) { sb.append("    \"").append(e.getKey()).append("\": ").append(e.getValue() ? "true" : "false"); sb.append(i++ < pf.skills.size()-1?",\n":"\n"); }
        sb.append("  },\n");
        writeStringArray(sb, "friends", pf.friends);
        sb.append(",\n");
        writeStringArray(sb, "outgoingRequests", pf.outgoingRequests);
        sb.append(",\n");
        writeStringArray(sb, "incomingRequests", pf.incomingRequests);
        sb.append(",\n");
        writeStringArray(sb, "blockedPlayers", pf.blockedPlayers);
        sb.append(",\n");
        writeLongMap(sb, "friendSince", pf.friendSince);
        sb.append(",\n");
        writeLongMap(sb, "totalTimeTogether", pf.totalTimeTogether);
        sb.append(",\n");
        writeLongMap(sb, "firstAcqDay", pf.firstAcqDay);
        sb.append(",\n");
        writeEvents(sb, "events", pf.events);
        sb.append(",\n");
        writeEvents(sb, "memories", pf.memories);
        sb.append(",\n");
        writeIntMap(sb, "playerSettings", pf.playerSettings);
        sb.append(",\n");
        writeStringArray(sb, "tutorials", pf.tutorials);
        sb.append(",\n");
        writeStringArray(sb, "completedAchievements", pf.completedAchievements);
        sb.append(",\n");
        sb.append("  \"achievementProgress\": {\n");
        i = 0; for (var e : pf.achievementProgress.entrySet()) { sb.append("    \"").append(e.getKey()).append("\": ").append(e.getValue()); sb.append(i++ < pf.achievementProgress.size()-1?",\n":"\n"); }
        // achievementProgress is the last member, so it closes without a comma before the final
        // brace.
        sb.append("  }");
        sb.append("\n");
        
        sb.append("}\n");
        
        // A write failure is only logged; the caller is not told and pf is left unchanged.
        try { Files.writeString(file, sb.toString(), StandardCharsets.UTF_8); FriendshipMod.LOGGER.debug("Saved player data for {} to {}", player, file); } catch (IOException e) { FriendshipMod.LOGGER.error("Failed to save player data for {} to {}", player, file, e); }
    }

    /**
     * Adds to the given set without clearing it. A missing or non-array value adds nothing, and
     * non-primitive elements are skipped.
     */
    private static void readStringSet(JsonObject obj, String key, Set<String> out) {
        JsonElement raw = obj.get(key);
        if (raw instanceof JsonArray arr) for (JsonElement it : arr) if (it instanceof JsonPrimitive jp) out.add(jp.getAsString());
    }

    /**
     * A missing key leaves out untouched. A value that is not numeric throws out of load.
     */
    private static void readLongMap(JsonObject object, String key, Map<String, Long> out) {
        JsonObject raw = object.getAsJsonObject(key);
        if (raw == null) return;
        for (String itemKey : raw.keySet()) {
            JsonElement el = raw.get(itemKey);
            out.put(itemKey, el != null ? el.getAsLong() : 0L);
        }
    }

    private static void readIntMap(JsonObject obj, String key, Map<String, Integer> out) {
        JsonObject raw = obj.getAsJsonObject(key);
        if (raw == null) return;
        for (String k : raw.keySet()) {
            JsonElement el = raw.get(k);
            out.put(k, el != null ? el.getAsInt() : 0);
        }
    }

    /**
     * Same layout as writeLongMap, with integer values. An empty map yields "key": {\n  }, which
     * load reads back as empty.
     */
    private static void writeIntMap(StringBuilder sb, String key, Map<String, Integer> values) {
        sb.append("  \"").append(key).append("\": {\n");
        int i = 0;
        for (var entry : values.entrySet()) {
            sb.append("    \"").append(escape(entry.getKey())).append("\": ").append(entry.getValue());
            sb.append(i++ < values.size() - 1 ? ",\n" : "\n");
        }
        sb.append("  }");
    }

    /**
     * Returns def only when the key is absent. A present value is converted with getAsInt.
     */
    private static int getInt(JsonObject obj, String key, int def) {
        JsonElement el = obj.get(key);
        return el != null ? el.getAsInt() : def;
    }

    /**
     * Writes a one-line array. For example, values {a, b} give "friends": ["a", "b"], and an empty
     * set gives "friends": [].
     */
    private static void writeStringArray(StringBuilder sb, String key, Set<String> values) {
        sb.append("  \"").append(key).append("\": [");
        int i = 0;
        for (String s : values) {
            sb.append("\"").append(s).append("\"");
            sb.append(i++ < values.size()-1 ? ", " : "");
        }
        sb.append("]");
    }

    /**
     * Map keys go through escape so quotes or backslashes in them stay valid JSON. Values are
     * written as bare numbers.
     */
    private static void writeLongMap(StringBuilder sb, String key, Map<String, Long> values) {
        sb.append("  \"").append(key).append("\": {\n");
        int i = 0;
        for (var entry : values.entrySet()) {
            sb.append("    \"").append(escape(entry.getKey())).append("\": ").append(entry.getValue());
            sb.append(i++ < values.size()-1 ? ",\n" : "\n");
        }
        sb.append("  }");
    }

    /**
     * Records without a primitive "key" are skipped, and a missing "day" becomes 0. Partners whose
     * list ends up empty are not added, so an empty list written by writeEvents does not come back
     * after a load.
     */
    private static void readEvents(JsonObject obj, String field, Map<String, List<EventRecord>> out) {
        JsonObject raw = obj.getAsJsonObject(field);
        if (raw == null) return;
        for (String partner : raw.keySet()) {
            JsonElement arrRaw = raw.get(partner);
            if (arrRaw instanceof JsonArray arr) {
                List<EventRecord> lines = new ArrayList<>();
                for (JsonElement it : arr) {
                    if (it instanceof JsonObject e) {
                        JsonElement keyRaw = e.get("key");
                        if (keyRaw instanceof JsonPrimitive key) lines.add(new EventRecord(getInt(e, "day", 0), key.getAsString()));
                    }
                }
                if (!lines.isEmpty()) out.put(partner, lines);
            }
        }
    }

    /**
     * Each partner becomes one line holding an array of {day, key} objects. An empty list is
     * written as [].
     */
    private static void writeEvents(StringBuilder sb, String field, Map<String, List<EventRecord>> events) {
        sb.append("  \"").append(field).append("\": {\n");
        int i = 0;
        for (var entry : events.entrySet()) {
            sb.append("    \"").append(escape(entry.getKey())).append("\": [");
            List<EventRecord> lines = entry.getValue();
            int n = 0;
            for (EventRecord line : lines) {
                sb.append("{\"day\": ").append(line.day).append(", \"key\": \"").append(escape(line.key)).append("\"}");
                sb.append(n++ < lines.size()-1?", ":"");
            }
            sb.append("]");
            sb.append(i++ < events.size()-1 ? ",\n" : "\n");
        }
        sb.append("  }");
    }

    /**
     * Backslashes are doubled first, so the backslashes added for quotes are not doubled again.
     * For example, a"b becomes a\"b.
     */
    private static String escape(String s) { return s.replace("\\","\\\\").replace("\"","\\\""); }
}
