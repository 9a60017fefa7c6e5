/*
 * Reads and writes one JSON file per player, named by the player's UUID, in a friendship_data
 * folder under the given config directory. load parses the file with Gson into a
 * FriendshipPlayerDataFile one section at a time. save builds the text by hand in toJson and swaps
 * it into place through a temporary file. The static UNREADABLE set links the two: load marks a
 * file before reading it and unmarks it only after every section is read, and save refuses to
 * replace a marked file that still exists. loadAll scans the folder and loads each player file
 * that parses.
 */
package cn.dalsatia.friendship.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class FriendshipDataStore {
    public static final String DATA_DIR = "friendship_data";
    /** Files whose last load failed: save does not write over them until a load succeeds. */
    private static final Set<Path> UNREADABLE = ConcurrentHashMap.newKeySet();

    private FriendshipDataStore() {
    }

    /**
     * Only resolves the path; load, loadAll and save create the folder themselves before using it.
     */
    public static Path dataDir(Path configDir) {
        return configDir.resolve(DATA_DIR);
    }

    /**
     * A missing file is created on disk with defaults, so the first load also writes. Malformed
     * JSON or a non-object root throws an unchecked Gson exception, not IOException. A file that
     * fails to load stays marked, and save refuses to replace it, until a load succeeds.
     */
    public static FriendshipPlayerDataFile load(Path configDir, UUID player) throws IOException {
        Path dir = dataDir(configDir);
        Files.createDirectories(dir);
        // The name is the UUID's standard text plus .json; loadAll strips the suffix to get the
        // UUID back.
        Path file = dir.resolve(player.toString() + ".json");
        FriendshipPlayerDataFile data = new FriendshipPlayerDataFile();
        // save passes even if this path is still marked, because its guard also requires the file
        // to exist.
        if (!Files.exists(file)) {
            save(configDir, player, data);
            return data;
        }

        // Marked while it is read, so a read or parse that throws leaves the file marked.
        UNREADABLE.add(file);
        // An IOException from reading or an unchecked parse error leaves the method here with the
        // file still marked.
        String json = Files.readString(file, StandardCharsets.UTF_8);
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        // A missing version becomes 2. A value that is present but not a number throws, and the
        // file stays marked.
        data.version = getInt(object, "version", 2);
        JsonElement nameRaw = object.get("playerName");
        // A missing, JSON null or non-primitive name becomes an empty string instead of failing.
        data.playerName = nameRaw instanceof JsonPrimitive namePrim ? namePrim.getAsString() : "";
        data.lastSeenMs = getLong(object, "lastSeenMs", 0L);

        // Each reader adds into collections the new data object already holds, so a section
        // missing from the file leaves that collection as constructed.
        readIntMap(object, "points", data.points);
        readBooleanMap(object, "skills", data.skills);
        readLongMap(object, "firstAcqDay", data.firstAcqDay);
        readStringSet(object, "friends", data.friends);
        readStringSet(object, "outgoingRequests", data.outgoingRequests);
        readStringSet(object, "incomingRequests", data.incomingRequests);
        readStringSet(object, "blockedPlayers", data.blockedPlayers);

        // 陪伴系统数据
        readLongMap(object, "friendSince", data.friendSince);
        readStringSet(object, "completedTimeMilestones", data.completedTimeMilestones);
        readLongMap(object, "totalTimeTogether", data.totalTimeTogether);

        // events and memories use the same per-partner list format.
        readEvents(object, "events", data.events);
        readEvents(object, "memories", data.memories);
        readStringSet(object, "tutorials", data.tutorials);

        // 成就系统数据
        readStringSet(object, "completedAchievements", data.completedAchievements);
        readIntMap(object, "achievementProgress", data.achievementProgress);

        // 玩家设置
        readIntMap(object, "playerSettings", data.playerSettings);

        // Only reached when every section was read, so a good load clears an earlier mark and lets
        // save write the file again.
        UNREADABLE.remove(file);
        return data;
    }

    /**
     * 扫描数据目录，加载所有玩家数据文件。
     */
    public static java.util.Map<UUID, FriendshipPlayerDataFile> loadAll(Path configDir) throws IOException {
        Path dir = dataDir(configDir);
        Files.createDirectories(dir);
        java.util.Map<UUID, FriendshipPlayerDataFile> out = new java.util.HashMap<>();
        try (Stream<Path> files = Files.list(dir)) {
            // Files.list is not recursive, so only .json files sitting directly in the folder are
            // considered.
            for (Path file : files.filter(path -> path.getFileName().toString().endsWith(".json")).toList()) {
                String fileName = file.getFileName().toString();
                // Strips the suffix, so "<uuid>.json" gives "<uuid>"; text that is not a UUID
                // fails to parse and the file is skipped.
                String rawId = fileName.substring(0, fileName.length() - ".json".length());
                UUID id;
                try {
                    id = UUID.fromString(rawId);
                } catch (IllegalArgumentException ignored) {
                    // Ignore non-player json files in directory.
                    continue;
                }
                // Only RuntimeException, such as a Gson parse error, is caught per file. An
                // IOException from any one file stops the whole scan and propagates.
                try {
                    out.put(id, load(configDir, id));
                } catch (RuntimeException ignored) {
                    // A damaged player file is left out, so the other players still load.
                }
            }
        }
        // Players whose file failed are absent from the map, and their file stays marked, so a
        // later save for them throws.
        return out;
    }

    /**
     * The file is replaced in one step through writeAtomically rather than truncated in place. A
     * file whose last load failed is not replaced: this throws instead.
     */
    public static void save(Path configDir, UUID player, FriendshipPlayerDataFile data) throws IOException {
        Path dir = dataDir(configDir);
        Files.createDirectories(dir);
        Path file = dir.resolve(player.toString() + ".json");
        // The exists check lets a marked file that has since been deleted be written again from
        // scratch.
        if (UNREADABLE.contains(file) && Files.exists(file)) {
            throw new IOException("The last load of " + file + " failed; it is not written over");
        }
        writeAtomically(file, toJson(data));
    }

    private static void readIntMap(JsonObject object, String key, Map<String, Integer> out) {
        // A missing section returns null and is skipped. A section that is present but not an
        // object, JSON null included, fails Gson's cast and throws.
        JsonObject raw = object.getAsJsonObject(key);
        if (raw == null) return;
        for (String itemKey : raw.keySet()) {
            // Keys come from keySet, so every value is present; a JSON null or non-numeric value
            // throws from getAsInt.
            out.put(itemKey, getInt(raw, itemKey, 0));
        }
    }

    // 读取 Long 映射
    private static void readLongMap(JsonObject object, String key, Map<String, Long> out) {
        JsonObject raw = object.getAsJsonObject(key);
        if (raw == null) return;
        for (String itemKey : raw.keySet()) {
            JsonElement el = raw.get(itemKey);
            out.put(itemKey, el != null ? el.getAsLong() : 0L);
        }
    }

    private static void readBooleanMap(JsonObject object, String key, Map<String, Boolean> out) {
        JsonObject raw = object.getAsJsonObject(key);
        if (raw == null) return;
        for (String itemKey : raw.keySet()) {
            JsonElement el = raw.get(itemKey);
            out.put(itemKey, el != null && el.getAsBoolean());
        }
    }

    private static void readStringSet(JsonObject object, String key, Set<String> out) {
        JsonElement raw = object.get(key);
        // Unlike the map readers, this one skips a missing or wrong-typed field instead of
        // throwing. It drops non-primitive items and keeps numbers as their text.
        if (!(raw instanceof JsonArray array)) return;
        for (JsonElement item : array) {
            if (item instanceof JsonPrimitive primitive) out.add(primitive.getAsString());
        }
    }

    // 读取事件数据
    private static void readEvents(JsonObject object, String field, Map<String, List<FriendshipPlayerDataFile.EventRecord>> out) {
        JsonObject raw = object.getAsJsonObject(field);
        if (raw == null) return;
        for (String partner : raw.keySet()) {
            JsonElement arrRaw = raw.get(partner);
            // Partner entries that are not arrays are skipped, as are items that are not objects
            // or lack a primitive key. A day that is missing reads as 0, but one that is present
            // and not numeric throws.
            if (!(arrRaw instanceof JsonArray array)) continue;
            List<FriendshipPlayerDataFile.EventRecord> lines = new ArrayList<>();
            for (JsonElement item : array) {
                if (!(item instanceof JsonObject event)) continue;
                JsonElement keyRaw = event.get("key");
                if (!(keyRaw instanceof JsonPrimitive key)) continue;
                lines.add(new FriendshipPlayerDataFile.EventRecord(getInt(event, "day", 0), key.getAsString()));
            }
            // An empty list is never stored, so a partner written out as [] by writeEvents
            // disappears on the next load.
            if (!lines.isEmpty()) out.put(partner, lines);
        }
    }

    /**
     * The default applies only when the key is absent; JSON null comes back as JsonNull, and
     * getAsInt throws on it.
     */
    private static int getInt(JsonObject obj, String key, int def) {
        JsonElement el = obj.get(key);
        return el != null ? el.getAsInt() : def;
    }

    // 辅助方法：获取 Long
    private static long getLong(JsonObject obj, String key, long def) {
        JsonElement el = obj.get(key);
        return el != null ? el.getAsLong() : def;
    }

    /**
     * Writes the sections in a fixed order with ",\n" after each one except the last,
     * playerSettings. A new field needs a writer call here and a matching reader call in load.
     */
    public static String toJson(FriendshipPlayerDataFile data) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("  \"version\": ").append(data.version).append(",\n");
        sb.append("  \"playerName\": \"").append(escape(data.playerName)).append("\",\n");
        sb.append("  \"lastSeenMs\": ").append(data.lastSeenMs).append(",\n");
        writeIntMap(sb, "points", data.points);
        sb.append(",\n");
        writeBooleanMap(sb, "skills", data.skills);
        sb.append(",\n");
        writeLongMap(sb, "firstAcqDay", data.firstAcqDay);
        sb.append(",\n");
        writeStringArray(sb, "friends", data.friends);
        sb.append(",\n");
        writeStringArray(sb, "outgoingRequests", data.outgoingRequests);
        sb.append(",\n");
        writeStringArray(sb, "incomingRequests", data.incomingRequests);
        sb.append(",\n");
        writeStringArray(sb, "blockedPlayers", data.blockedPlayers);
        sb.append(",\n");

        // 写入陪伴系统数据
        writeLongMap(sb, "friendSince", data.friendSince);
        sb.append(",\n");
        writeStringArray(sb, "completedTimeMilestones", data.completedTimeMilestones);
        sb.append(",\n");
        writeLongMap(sb, "totalTimeTogether", data.totalTimeTogether);
        sb.append(",\n");

        writeEvents(sb, "events", data.events);
        sb.append(",\n");
        writeEvents(sb, "memories", data.memories);
        sb.append(",\n");
        writeStringArray(sb, "tutorials", data.tutorials);
        sb.append(",\n");

        // 写入成就系统数据
        writeStringArray(sb, "completedAchievements", data.completedAchievements);
        sb.append(",\n");
        writeIntMap(sb, "achievementProgress", data.achievementProgress);
        sb.append(",\n");

        // 写入玩家设置
        writeIntMap(sb, "playerSettings", data.playerSettings);

        sb.append("\n}\n");
        return sb.toString();
    }

    private static void writeIntMap(StringBuilder sb, String key, Map<String, Integer> values) {
        sb.append("  \"").append(key).append("\": {\n");
        int i = 0;
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            sb.append("    \"").append(escape(entry.getKey())).append("\": ").append(entry.getValue());
            // The comma goes after every entry except the last. With 3 entries, i = 0 and 1 add
            // ",\n" and i = 2 adds "\n"; an empty map gives a "{" line followed by "}".
            sb.append(i++ < values.size() - 1 ? ",\n" : "\n");
        }
        sb.append("  }");
    }

    // 写入 Long 映射
    private static void writeLongMap(StringBuilder sb, String key, Map<String, Long> values) {
        sb.append("  \"").append(key).append("\": {\n");
        int i = 0;
        for (Map.Entry<String, Long> entry : values.entrySet()) {
            sb.append("    \"").append(escape(entry.getKey())).append("\": ").append(entry.getValue());
            sb.append(i++ < values.size() - 1 ? ",\n" : "\n");
        }
        sb.append("  }");
    }

    private static void writeBooleanMap(StringBuilder sb, String key, Map<String, Boolean> values) {
        sb.append("  \"").append(key).append("\": {\n");
        int i = 0;
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            sb.append("    \"").append(escape(entry.getKey())).append("\": ").append(entry.getValue() ? "true" : "false");
            sb.append(i++ < values.size() - 1 ? ",\n" : "\n");
        }
        sb.append("  }");
    }

    private static void writeStringArray(StringBuilder sb, String key, Set<String> values) {
        sb.append("  \"").append(key).append("\": [");
        int i = 0;
        for (String value : values) {
            sb.append("\"").append(escape(value)).append("\"");
            // Array items stay on one line, separated by ", ".
            sb.append(i++ < values.size() - 1 ? ", " : "");
        }
        sb.append("]");
    }

    // 写入事件数据
    private static void writeEvents(StringBuilder sb, String key, Map<String, List<FriendshipPlayerDataFile.EventRecord>> events) {
        sb.append("  \"").append(key).append("\": {\n");
        int i = 0;
        for (Map.Entry<String, List<FriendshipPlayerDataFile.EventRecord>> entry : events.entrySet()) {
            sb.append("    \"").append(escape(entry.getKey())).append("\": [");
            List<FriendshipPlayerDataFile.EventRecord> lines = entry.getValue();
            // A separate counter per partner list places the commas between records, and i does
            // the same between partners.
            int n = 0;
            for (FriendshipPlayerDataFile.EventRecord line : lines) {
                sb.append("{\"day\": ").append(line.day())
                        .append(", \"key\": \"").append(escape(line.key())).append("\"}");
                sb.append(n++ < lines.size() - 1 ? ", " : "");
            }
            sb.append("]");
            sb.append(i++ < events.size() - 1 ? ",\n" : "\n");
        }
        sb.append("  }");
    }

    private static String escape(String value) {
        // Backslashes are escaped first, so the backslash added before a quote is not doubled: a"b
        // becomes a\"b. These two characters are the only ones changed.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void writeAtomically(Path file, String content) throws IOException {
        // The temp file sits beside the target, so the move stays within one directory.
        // writeString replaces any leftover temp file of the same name.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, content, StandardCharsets.UTF_8);
        try {
            Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            // A file system without atomic moves falls back to a plain replacing move, which
            // carries no atomicity guarantee.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
