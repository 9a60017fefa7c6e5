/*
 * Keeps a per-world client cache on disk under config/friendship-cache/<sanitized world id>: skin
 * PNGs in a skins folder, plus one data.json holding the partnerInfo, pairStatus, pairEvents and
 * notes sections. Every path is derived from the static currentWorldId, so switchToWorld must run
 * before saves and loads meant for another world; it also clears the set of skins known to be on
 * disk. Each save reads the whole JSON file, replaces only its own section and writes the file
 * back, leaving the other sections in place. I/O failures are swallowed and yield empty data or no
 * file.
 */
package cn.dalsatia.friendship.client;

import cn.dalsatia.friendship.FriendshipClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_5218;
import net.minecraft.class_742;
import net.minecraft.class_8685;

/**
 * 客户端持久化缓存：
 * - 玩家皮肤PNG：按存档名+昵称存在 config/friendship-cache/<存档名>/skins/<昵称>.png
 * - 离线数据(好友等级/情侣等级/情侣事件/留言)：按存档名存在 .../data.json
 */
@Environment(EnvType.CLIENT)
public final class FriendshipClientCache {

    /**
     * A relative path, so it resolves against the process's working directory.
     */
    private static final Path BASE_ROOT = Path.of("config", "friendship-cache");
    /**
     * Starts as "default" and holds a sanitized id after any switch; sanitizing it again in
     * cacheRoot leaves it unchanged, since the output has only lowercase letters, digits and
     * underscores.
     */
    private static String currentWorldId = "default";

    private static Path cacheRoot() { return BASE_ROOT.resolve(sanitize(currentWorldId)); }
    private static Path skinDir() { return cacheRoot().resolve("skins"); }
    private static Path dataFile() { return cacheRoot().resolve("data.json"); }

    public static void init() {
        // Creating skins also creates the world folder that data.json lives in; failures are
        // ignored, and later writes then fail quietly too.
        try { Files.createDirectories(skinDir()); } catch (IOException ignored) {}
    }

    public static String computeWorldId() {
        class_310 mc = class_310.method_1551();
        // Prefers field_3761 from method_1558 when present, then the absolute normalized path from
        // method_1576, and otherwise "default".
        if (mc.method_1558() != null) return mc.method_1558().field_3761;
        if (mc.method_1576() != null) return mc.method_1576().method_27050(class_5218.field_24188).toAbsolutePath().normalize().toString();
        return "default";
    }

    public static void switchToWorld(String worldId) {
        if (worldId == null) return;
        // Comparison is on the sanitized form; e.g. "C:\games\saves\New World" becomes
        // "c__games_saves_new_world", and ids differing only in case or punctuation count as the
        // same world.
        String s = sanitize(worldId);
        if (s.equals(currentWorldId)) return;
        currentWorldId = s;
        // Cleared because the remembered names refer to files in the previous world's skins
        // folder.
        SAVED_SKINS.clear();
        init();
    }

    /**
     * Raw player names whose PNG is known to exist in the current world's folder; a name is added
     * only after a file is found or written, so a failed save is retried on the next call.
     */
    private static final java.util.Set<String> SAVED_SKINS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static void saveSkin(String name, class_2960 skinId) {
        if (name == null || skinId == null || SAVED_SKINS.contains(name)) return;
        Path file = skinDir().resolve(sanitize(name) + ".png");
        // An existing file from an earlier session is kept without rewriting it.
        if (Files.exists(file)) { SAVED_SKINS.add(name); return; }
        class_310 mc = class_310.method_1551();
        class_1044 tex = mc.method_1531().method_4619(skinId);
        // Only a class_1043 texture with a non-null image can be written out; any other texture
        // leaves the name unrecorded.
        if (!(tex instanceof class_1043 nativeTex)) return;
        class_1011 image = nativeTex.method_4525();
        if (image == null) return;
        try {
            image.method_4325(file.toFile());
            SAVED_SKINS.add(name);
        } catch (IOException ignored) {}
    }

    public static class_2960 loadSkin(String name) {
        if (name == null) return null;
        Path file = skinDir().resolve(sanitize(name) + ".png");
        if (!Files.exists(file)) return null;
        try {
            class_1011 image = class_1011.method_49277(Files.readAllBytes(file));
            class_1043 tex = new class_1043(image);
            // Registers the decoded image as a new texture under "fsk_" plus the sanitized name
            // and returns what method_4617 gives back; a missing file or a read error returns
            // null.
            return class_310.method_1551().method_1531().method_4617("fsk_" + sanitize(name), tex);
        } catch (IOException ignored) { return null; }
    }

    // ===== 皮肤保存 (从 GameProfile) =====

    public static void saveSkinFromProfile(String name, GameProfile profile, class_8685.class_7920 model) {
        if (name == null || SAVED_SKINS.contains(name)) return;
        Path file = skinDir().resolve(sanitize(name) + ".png");
        if (Files.exists(file)) { SAVED_SKINS.add(name); return; }
        // Only the first textures property is used. If there is none, its URL cannot be read or is
        // not on a texture server, or the download fails, the default skin for the model is saved
        // instead.
        Collection<Property> textures = profile.getProperties().get("textures");
        if (!textures.isEmpty()) {
            var skin = class_310.method_1551().method_1495().getTextures(profile).skin();
            String url = skin != null ? skin.getUrl() : null;
            if (url != null && downloadSkin(url, file)) {
                SAVED_SKINS.add(name);
                return;
            }
        }
        saveDefaultSkin(name, file, model);
    }

    /** 从在线玩家对象保存皮肤 */
    public static void saveSkinFromPlayer(String name, class_742 player) {
        // Passes the player's profile and the model from method_52814, so the fallback picks the
        // matching slim or wide default file.
        saveSkinFromProfile(name, player.method_7334(), player.method_52814().comp_1629());
    }

    private static boolean downloadSkin(String url, Path file) {
        try {
            // Connecting and each read are bounded by 5000 ms; the whole body is held in memory,
            // then written over any existing file, and true means only that no IOException
            // occurred.
            java.net.URLConnection conn = new java.net.URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                Files.write(file, in.readAllBytes());
            }
            return true;
        } catch (IOException ignored) { return false; }
    }

    private static void saveDefaultSkin(String name, Path file, class_8685.class_7920 model) {
        // Only field_41122 selects the slim path; every other value, including null, selects the
        // wide one.
        class_2960 id = (model == class_8685.class_7920.field_41122)
                ? class_2960.method_60655("minecraft", "textures/entity/player/slim/steve.png")
                : class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");
        try {
            Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(id);
            // When the resource is absent nothing is written and the name stays unrecorded, so a
            // later call tries again.
            if (res.isPresent()) {
                try (InputStream in = res.get().method_14482()) {
                    Files.write(file, in.readAllBytes());
                }
                SAVED_SKINS.add(name);
            }
        } catch (IOException ignored) {}
    }

    private static String sanitize(String name) {
        // Each character outside ASCII letters, digits and underscore becomes one underscore, then
        // the result is lowercased; e.g. "Alex-2" becomes "alex_2" and a two-character Chinese
        // name becomes "__", so different names can share one file.
        return name.replaceAll("[^a-zA-Z0-9_]", "_").toLowerCase(java.util.Locale.ROOT);
    }

    // ===== data.json 读写 =====

    private static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder().setPrettyPrinting().create();

    // --- PartnerInfo (在线状态) ---

    public static void savePartnerInfo(java.util.Map<String, FriendshipClient.PartnerInfo> map) {
        JsonObject root = readDataFile();
        // The section is replaced whole, so names absent from map are dropped from the file.
        root.add("partnerInfo", writePartnerInfo(map));
        writeDataFile(root);
    }

    public static void loadPartnerInfo(java.util.Map<String, FriendshipClient.PartnerInfo> target) {
        JsonObject root = readDataFile();
        JsonObject section = root.getAsJsonObject("partnerInfo");
        // With no section, target is left as it was.
        if (section == null) return;
        // Entries are put into target, overwriting same-named keys and keeping others; missing
        // fields fall back to a null uuid, false or 0.
        for (java.util.Map.Entry<String, JsonElement> e : section.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            String name = e.getKey();
            java.util.UUID uuid = o.has("uuid") ? java.util.UUID.fromString(o.get("uuid").getAsString()) : null;
            boolean online = o.has("online") && o.get("online").getAsBoolean();
            long offlineSeconds = o.has("offlineSeconds") ? o.get("offlineSeconds").getAsLong() : 0;
            int relationState = o.has("relationState") ? o.get("relationState").getAsInt() : 0;
            boolean afk = o.has("afk") && o.get("afk").getAsBoolean();
            int total = o.has("total") ? o.get("total").getAsInt() : 0;
            target.put(name, new FriendshipClient.PartnerInfo(name, uuid, online, offlineSeconds, relationState, afk, total));
        }
    }

    // --- PairStatus (双方等级) ---

    public static void savePairStatus(java.util.Map<String, FriendshipClient.PairStatus> map) {
        JsonObject root = readDataFile();
        root.add("pairStatus", writePairStatus(map));
        writeDataFile(root);
    }

    public static void loadPairStatus(java.util.Map<String, FriendshipClient.PairStatus> target) {
        JsonObject root = readDataFile();
        JsonObject section = root.getAsJsonObject("pairStatus");
        if (section == null) return;
        for (java.util.Map.Entry<String, JsonElement> e : section.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            String tgt = e.getKey();
            // Missing fields read as 0 or false and a missing levelName as ""; since the writer
            // omits a null levelName, a null comes back as "".
            int level = gi(o, "level");
            String levelName = o.has("levelName") ? o.get("levelName").getAsString() : "";
            int relationState = gi(o, "relationState");
            int today = gi(o, "today");
            int cap = gi(o, "cap");
            boolean near = gb(o, "near");
            boolean nodamage = gb(o, "nodamage");
            boolean teleport = gb(o, "teleport");
            int teleportCd = gi(o, "teleportCd");
            boolean reviveRecent = gb(o, "reviveRecent");
            int total = gi(o, "total");
            int daysSince = gi(o, "daysSince");
            target.put(tgt, new FriendshipClient.PairStatus(tgt, level, levelName, relationState,
                    today, cap, near, nodamage, teleport, teleportCd, reviveRecent, total, daysSince));
        }
    }

    // --- PairEvents (事件 + 回忆) ---

    public static void savePairEvents(java.util.Map<String, FriendshipClient.PairEvents> map) {
        JsonObject root = readDataFile();
        root.add("pairEvents", writePairEvents(map));
        writeDataFile(root);
    }

    public static void loadPairEvents(java.util.Map<String, FriendshipClient.PairEvents> target) {
        JsonObject root = readDataFile();
        JsonObject section = root.getAsJsonObject("pairEvents");
        if (section == null) return;
        for (java.util.Map.Entry<String, JsonElement> e : section.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            String tgt = e.getKey();
            // A missing list reads back as an empty list.
            java.util.List<FriendshipClient.PairEvents.EventItem> items = readEventItems(o, "items");
            java.util.List<FriendshipClient.PairEvents.EventItem> memories = readEventItems(o, "memories");
            target.put(tgt, new FriendshipClient.PairEvents(tgt, items, memories));
        }
    }

    /** 一次性加载所有离线数据 */
    public static void loadAll(
            java.util.Map<String, FriendshipClient.PartnerInfo> partnerInfo,
            java.util.Map<String, FriendshipClient.PairStatus> pairStatus,
            java.util.Map<String, FriendshipClient.PairEvents> pairEvents
    ) {
        // Ensures the folders exist first; notes are not loaded here and need loadNotes. Each of
        // the three loads reads data.json again.
        init();
        loadPartnerInfo(partnerInfo);
        loadPairStatus(pairStatus);
        loadPairEvents(pairEvents);
    }

    // --- Notes (留言本) ---

    public static void saveNotes(java.util.Map<String, String> notes) {
        JsonObject root = readDataFile();
        JsonObject obj = new JsonObject();
        // Notes are stored as plain string properties under the map's keys, and the section
        // replaces the previous one whole.
        for (java.util.Map.Entry<String, String> e : notes.entrySet()) obj.addProperty(e.getKey(), e.getValue());
        root.add("notes", obj);
        writeDataFile(root);
    }

    public static void loadNotes(java.util.Map<String, String> target) {
        JsonObject root = readDataFile();
        JsonObject section = root.getAsJsonObject("notes");
        if (section == null) return;
        // Entries are added to target, overwriting same keys and keeping the rest.
        for (java.util.Map.Entry<String, JsonElement> e : section.entrySet())
            target.put(e.getKey(), e.getValue().getAsString());
    }

    // --- 内部方法 ---

    private static JsonObject readDataFile() {
        // A missing file, an empty one (for which Gson returns null) and an IOException all yield
        // an empty object, so callers can add sections without null checks.
        if (!Files.exists(dataFile())) return new JsonObject();
        try (BufferedReader r = Files.newBufferedReader(dataFile())) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            return root != null ? root : new JsonObject();
        }
        catch (IOException e) { return new JsonObject(); }
    }

    private static void writeDataFile(JsonObject root) {
        try {
            // Creates the folder first, so a write works even if init was never called for this
            // world; the write then replaces the whole file.
            Files.createDirectories(dataFile().getParent());
            try (BufferedWriter w = Files.newBufferedWriter(dataFile())) { GSON.toJson(root, w); }
        } catch (IOException ignored) {}
    }

    // 写入各 section 的辅助方法

    private static JsonObject writePartnerInfo(java.util.Map<String, FriendshipClient.PartnerInfo> map) {
        JsonObject obj = new JsonObject();
        for (java.util.Map.Entry<String, FriendshipClient.PartnerInfo> e : map.entrySet()) {
            FriendshipClient.PartnerInfo p = e.getValue();
            JsonObject o = new JsonObject();
            // A null uuid is omitted, and loadPartnerInfo reads that back as null.
            if (p.uuid != null) o.addProperty("uuid", p.uuid.toString());
            o.addProperty("online", p.online);
            o.addProperty("offlineSeconds", p.offlineSeconds);
            o.addProperty("relationState", p.relationState);
            o.addProperty("afk", p.afk);
            o.addProperty("total", p.total);
            obj.add(e.getKey(), o);
        }
        return obj;
    }

    private static JsonObject writePairStatus(java.util.Map<String, FriendshipClient.PairStatus> map) {
        JsonObject obj = new JsonObject();
        for (java.util.Map.Entry<String, FriendshipClient.PairStatus> e : map.entrySet()) {
            FriendshipClient.PairStatus p = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("level", p.level);
            if (p.levelName != null) o.addProperty("levelName", p.levelName);
            o.addProperty("relationState", p.relationState);
            o.addProperty("today", p.today);
            o.addProperty("cap", p.cap);
            o.addProperty("near", p.near);
            o.addProperty("nodamage", p.nodamage);
            o.addProperty("teleport", p.teleport);
            o.addProperty("teleportCd", p.teleportCd);
            o.addProperty("reviveRecent", p.reviveRecent);
            o.addProperty("total", p.total);
            o.addProperty("daysSince", p.daysSince);
            obj.add(e.getKey(), o);
        }
        return obj;
    }

    private static JsonObject writePairEvents(java.util.Map<String, FriendshipClient.PairEvents> map) {
        JsonObject obj = new JsonObject();
        for (java.util.Map.Entry<String, FriendshipClient.PairEvents> e : map.entrySet()) {
            JsonObject o = new JsonObject();
            o.add("items", writeEventItems(e.getValue().items));
            o.add("memories", writeEventItems(e.getValue().memories));
            obj.add(e.getKey(), o);
        }
        return obj;
    }

    private static com.google.gson.JsonArray writeEventItems(java.util.List<FriendshipClient.PairEvents.EventItem> list) {
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        for (FriendshipClient.PairEvents.EventItem it : list) {
            JsonObject o = new JsonObject();
            // Each event becomes an object with "day" and "key", the two fields readEventItems
            // reads back.
            o.addProperty("day", it.day);
            o.addProperty("key", it.key);
            a.add(o);
        }
        return a;
    }

    private static java.util.List<FriendshipClient.PairEvents.EventItem> readEventItems(JsonObject parent, String field) {
        java.util.List<FriendshipClient.PairEvents.EventItem> list = new java.util.ArrayList<>();
        if (!parent.has(field)) return list;
        // Each element must be an object with both "day" and "key"; list order is kept.
        for (JsonElement el : parent.getAsJsonArray(field)) {
            JsonObject o = el.getAsJsonObject();
            list.add(new FriendshipClient.PairEvents.EventItem(o.get("day").getAsInt(), o.get("key").getAsString()));
        }
        return list;
    }

    /**
     * Absent fields give 0 for gi and false for gb.
     */
    private static int gi(JsonObject o, String field) { return o.has(field) ? o.get(field).getAsInt() : 0; }
    private static boolean gb(JsonObject o, String field) { return o.has(field) && o.get(field).getAsBoolean(); }

}
