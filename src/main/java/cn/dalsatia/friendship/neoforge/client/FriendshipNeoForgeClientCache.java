/*
 * Stores client-side friendship data and player skins on disk, under a per-world folder beneath
 * config/friendship-cache, so the in-memory maps can be refilled later. Skins are PNG files named
 * by sanitized player name. Partner info, pair status, pair events and notes share one data.json:
 * each save reads the whole file, replaces its own top-level section and writes the file back, so
 * sections written by different save methods coexist. Every path helper resolves against the
 * static current world id, so switchToWorld must run before saves and loads meant for a world. I/O
 * failures are swallowed, and a load leaves its target map untouched when its section is absent.
 */
package cn.dalsatia.friendship.neoforge.client;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState.EventItem;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState.PairEvents;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState.PairStatus;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState.PartnerInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.storage.LevelResource;

public final class FriendshipNeoForgeClientCache {
    /**
     * Relative path, so it resolves against the process working directory; each world gets a
     * subfolder named by its sanitized id.
     */
    private static final Path BASE_ROOT = Path.of("config", "friendship-cache");
    /**
     * Always holds an already-sanitized id, since switchToWorld stores the sanitized form and
     * "default" is already sanitized; the equality check in switchToWorld depends on this.
     */
    private static String currentWorldId = "default";

    /**
     * Recomputed on every call, so all skin and data paths follow the new world right after a
     * switch.
     */
    private static Path cacheRoot() {
        return BASE_ROOT.resolve(sanitize(currentWorldId));
    }

    private static Path skinDir() {
        return cacheRoot().resolve("skins");
    }

    private static Path dataFile() {
        return cacheRoot().resolve("data.json");
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Raw, unsanitized names whose PNG is known to exist for the current world; it lets repeat
     * calls skip file checks and downloads. Files use sanitized names, so names like "Alex-1" and
     * "alex_1" both map to alex_1.png.
     */
    private static final Set<String> SAVED_SKINS = ConcurrentHashMap.newKeySet();

    private FriendshipNeoForgeClientCache() {
    }

    /**
     * Creates the skins folder and its parents for the current world; a failure is ignored, and
     * later skin writes then fail and are swallowed too.
     */
    public static void init() {
        try {
            Files.createDirectories(skinDir());
        } catch (IOException ignored) {
        }
    }

    // ===== World identification =====

    /**
     * 基于当前 Minecraft 实例计算 worldId：
     * 多人服务器用 IP，单人存档用世界路径
     */
    public static String computeWorldId() {
        // A remote server entry is checked before an integrated server, and the returned id is
        // sanitized later by switchToWorld.
        Minecraft mc = Minecraft.getInstance();
        if (mc.getCurrentServer() != null) {
            return mc.getCurrentServer().ip;
        }
        if (mc.getSingleplayerServer() != null) {
            // The absolute, normalized save path makes different relative spellings of the same
            // save resolve to one id.
            return mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT)
                    .toAbsolutePath().normalize().toString();
        }
        return "default";
    }

    /**
     * 切换当前世界上下文，后续的存/取自动指向对应世界的缓存目录，
     * 并清空 SAVED_SKINS 以避免跨世界同名皮肤误判
     */
    public static void switchToWorld(String worldId) {
        if (worldId == null) {
            return;
        }
        // Raw ids that sanitize to the same string share one cache folder and do not count as a
        // switch.
        String sanitized = sanitize(worldId);
        if (sanitized.equals(currentWorldId)) {
            return;
        }
        currentWorldId = sanitized;
        // Names recorded for the previous world say nothing about the new world's skin folder, so
        // they are dropped.
        SAVED_SKINS.clear();
        // Makes sure the new world's skins folder exists before any skin is written.
        init();
    }

    // ===== Skin cache (PNG files) =====

    public static void saveSkin(String name, ResourceLocation skinId) {
        // The remembered-name check uses the raw name, so a name already handled costs no disk
        // access.
        if (name == null || skinId == null || SAVED_SKINS.contains(name)) {
            return;
        }
        Path dest = skinDir().resolve(sanitize(name) + ".png");
        // An existing file is never overwritten; it is only recorded as saved.
        if (Files.exists(dest)) {
            SAVED_SKINS.add(name);
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        AbstractTexture tex = mc.getTextureManager().getTexture(skinId);
        // Pixels are read only from a DynamicTexture; any other texture type is skipped without
        // recording the name, so a later call tries again.
        if (tex instanceof DynamicTexture nativeTex) {
            var image = nativeTex.getPixels();
            if (image != null) {
                try {
                    image.writeToFile(dest.toFile());
                    SAVED_SKINS.add(name);
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads the cached PNG and registers it with the texture manager, returning its location, or
     * null when the name is null, the file is absent or reading fails.
     */
    public static ResourceLocation loadSkin(String name) {
        if (name == null) {
            return null;
        }
        Path src = skinDir().resolve(sanitize(name) + ".png");
        if (!Files.exists(src)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(src)) {
            var image = NativeImage.read(in);
            DynamicTexture tex = new DynamicTexture(image);
            // The path is "fsk_" plus the sanitized name, which contains only lower-case letters,
            // digits and underscores, so it is a valid resource path; e.g. "Steve-01" gives
            // minecraft:fsk_steve_01.
            ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(
                    "minecraft", "fsk_" + sanitize(name));
            Minecraft.getInstance().getTextureManager().register(loc, tex);
            return loc;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Makes the alias name reuse the source's cached PNG. Nothing is copied when the source file
     * is missing or the alias file already exists, so an existing alias skin is kept.
     */
    public static void saveSkinAlias(String sourceName, String aliasName) {
        if (sourceName == null || aliasName == null || sourceName.equals(aliasName)) {
            return;
        }
        Path srcPath = skinDir().resolve(sanitize(sourceName) + ".png");
        Path dstPath = skinDir().resolve(sanitize(aliasName) + ".png");
        if (Files.exists(srcPath) && !Files.exists(dstPath)) {
            try {
                Files.createDirectories(skinDir());
                Files.copy(srcPath, dstPath, StandardCopyOption.COPY_ATTRIBUTES);
                SAVED_SKINS.add(aliasName);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Order of precedence: an existing file, then the skin downloaded from the profile's textures,
     * then the bundled default skin for the given model.
     */
    public static void saveSkinFromProfile(String name, GameProfile profile, PlayerSkin.Model model) {
        if (name == null || SAVED_SKINS.contains(name)) {
            return;
        }
        Path dest = skinDir().resolve(sanitize(name) + ".png");
        if (Files.exists(dest)) {
            SAVED_SKINS.add(name);
            return;
        }
        // A profile without a textures property skips the session-service lookup and falls
        // straight to the default skin.
        var textures = profile.getProperties().get("textures");
        boolean saved = false;
        if (!textures.isEmpty()) {
            var skin = Minecraft.getInstance().getMinecraftSessionService().getTextures(profile).skin();
            // The skin entry can be null, which also leads to the default skin.
            String skinUrl = skin != null ? skin.getUrl() : null;
            if (skinUrl != null) {
                saved = downloadSkin(skinUrl, dest);
            }
        }
        if (!saved) {
            // The default-skin path records the name itself, and only if its write succeeds.
            saveDefaultSkin(name, dest, model);
        } else {
            SAVED_SKINS.add(name);
        }
    }

    public static void saveSkinFromPlayer(String name, AbstractClientPlayer player) {
        // Passes the model of the player's current skin, which selects slim or wide when falling
        // back to the default.
        saveSkinFromProfile(name, player.getGameProfile(), player.getSkin().model());
    }

    /**
     * Returns true only when the whole body was read and written to dest; any IOException,
     * including a connect or read timeout, gives false and triggers the default-skin fallback.
     */
    private static boolean downloadSkin(String url, Path dest) {
        try {
            var conn = new URL(url).openConnection();
            // Connect and read timeouts are 5000 ms each.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                // The body is read fully into memory before anything is written, so a failed read
                // leaves no file behind.
                byte[] data = in.readAllBytes();
                Files.write(dest, data);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void saveDefaultSkin(String name, Path dest, PlayerSkin.Model model) {
        // SLIM picks the slim default texture; every other value, including null, picks the wide
        // one.
        ResourceLocation defaultId = model == PlayerSkin.Model.SLIM
                ? ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/steve.png")
                : ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
        try {
            var mc = Minecraft.getInstance();
            Optional<Resource> resource = mc.getResourceManager().getResource(defaultId);
            // If the resource manager has no such resource, nothing is written and the name stays
            // unrecorded.
            if (resource.isPresent()) {
                try (InputStream is = resource.get().open()) {
                    Files.write(dest, is.readAllBytes());
                }
                SAVED_SKINS.add(name);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Replaces every character outside ASCII letters, digits and underscore with '_' and then
     * lower-cases; e.g. "Steve-01" becomes "steve_01". The output contains only [a-z0-9_], so
     * sanitizing twice gives the same result.
     */
    private static String sanitize(String name) {
        return name.replaceAll("[^a-zA-Z0-9_]", "_").toLowerCase(Locale.ROOT);
    }

    // ===== Partner info cache =====

    public static void savePartnerInfo(Map<String, PartnerInfo> map) {
        // Read-modify-write: only the partnerInfo section is replaced, and the other sections in
        // data.json are kept.
        JsonObject root = readDataFile();
        root.add("partnerInfo", writePartnerInfo(map));
        writeDataFile(root);
    }

    /**
     * Entries are put into target without clearing it first, so existing keys are overwritten and
     * others stay.
     */
    public static void loadPartnerInfo(Map<String, PartnerInfo> target) {
        JsonObject root = readDataFile();
        JsonObject section = root.getAsJsonObject("partnerInfo");
        if (section == null) {
            return;
        }
        for (var entry : section.entrySet()) {
            JsonObject o = entry.getValue().getAsJsonObject();
            String name = entry.getKey();
            // Missing fields fall back to defaults: uuid null, booleans false, numbers 0.
            // writePartnerInfo omits uuid when it is null, so a null uuid round-trips.
            UUID uuid = o.has("uuid") ? UUID.fromString(o.get("uuid").getAsString()) : null;
            boolean online = o.has("online") && o.get("online").getAsBoolean();
            long offlineSeconds = o.has("offlineSeconds") ? o.get("offlineSeconds").getAsLong() : 0L;
            int relationState = o.has("relationState") ? o.get("relationState").getAsInt() : 0;
            boolean afk = o.has("afk") && o.get("afk").getAsBoolean();
            int total = o.has("total") ? o.get("total").getAsInt() : 0;
            target.put(name, new PartnerInfo(name, uuid, online, offlineSeconds, relationState, afk, total));
        }
    }

    // ===== Pair status cache =====

    public static void savePairStatus(Map<String, PairStatus> map) {
        JsonObject root = readDataFile();
        root.add("pairStatus", writePairStatus(map));
        writeDataFile(root);
    }

    public static void loadPairStatus(Map<String, PairStatus> target) {
        JsonObject root = readDataFile();
        JsonObject section = root.getAsJsonObject("pairStatus");
        if (section == null) {
            return;
        }
        for (var entry : section.entrySet()) {
            JsonObject o = entry.getValue().getAsJsonObject();
            String tgt = entry.getKey();
            int level = gi(o, "level");
            // A missing levelName becomes "" rather than null, so a null levelName saved by
            // writePairStatus comes back as "".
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
            target.put(tgt, new PairStatus(tgt, level, levelName, relationState, today, cap, near, nodamage, teleport, teleportCd, reviveRecent, total, daysSince));
        }
    }

    // ===== Pair events cache =====

    public static void savePairEvents(Map<String, PairEvents> map) {
        JsonObject root = readDataFile();
        root.add("pairEvents", writePairEvents(map));
        writeDataFile(root);
    }

    public static void loadPairEvents(Map<String, PairEvents> target) {
        JsonObject root = readDataFile();
        JsonObject section = root.getAsJsonObject("pairEvents");
        if (section == null) {
            return;
        }
        for (var entry : section.entrySet()) {
            JsonObject o = entry.getValue().getAsJsonObject();
            String tgt = entry.getKey();
            // A missing array yields an empty list, never null.
            List<EventItem> items = readEventItems(o, "items");
            List<EventItem> memories = readEventItems(o, "memories");
            target.put(tgt, new PairEvents(tgt, items, memories));
        }
    }

    // ===== Bulk load =====

    /**
     * 批量将文件缓存加载到内存
     */
    public static void loadAll(Map<String, PartnerInfo> partnerInfo,
                               Map<String, PairStatus> pairStatus,
                               Map<String, PairEvents> pairEvents) {
        // init runs first so the current world's skins folder exists; each load then fills its map
        // from the same data.json.
        init();
        loadPartnerInfo(partnerInfo);
        loadPairStatus(pairStatus);
        loadPairEvents(pairEvents);
    }

    // ===== Notes cache =====

    public static void saveNotes(Map<String, String> notes) {
        JsonObject root = readDataFile();
        JsonObject obj = new JsonObject();
        // Each note key becomes a property of the notes object, with the note text as its string
        // value.
        for (var e : notes.entrySet()) {
            obj.addProperty(e.getKey(), e.getValue());
        }
        root.add("notes", obj);
        writeDataFile(root);
    }

    public static void loadNotes(Map<String, String> target) {
        JsonObject root = readDataFile();
        JsonObject section = root.getAsJsonObject("notes");
        if (section == null) {
            return;
        }
        for (var e : section.entrySet()) {
            // Each value is read back as a string.
            target.put(e.getKey(), e.getValue().getAsString());
        }
    }

    // ===== JSON file read/write =====

    private static JsonObject readDataFile() {
        // With no file yet, an empty object is returned, so loads find no sections and the first
        // save starts a new file.
        if (!Files.exists(dataFile())) {
            return new JsonObject();
        }
        try (var reader = Files.newBufferedReader(dataFile())) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            // an empty file parses to null
            return root != null ? root : new JsonObject();
        } catch (IOException e) {
            return new JsonObject();
        }
    }

    /**
     * Creates the per-world folder if needed, then replaces the whole file with the given object.
     */
    private static void writeDataFile(JsonObject root) {
        try {
            Files.createDirectories(dataFile().getParent());
            try (var writer = Files.newBufferedWriter(dataFile())) {
                GSON.toJson(root, writer);
            }
        } catch (IOException ignored) {
        }
    }

    // ===== Section builders =====

    private static JsonObject writePartnerInfo(Map<String, PartnerInfo> map) {
        JsonObject obj = new JsonObject();
        for (var e : map.entrySet()) {
            PartnerInfo p = e.getValue();
            JsonObject o = new JsonObject();
            // uuid is written only when non-null; the reader treats a missing uuid as null.
            if (p.uuid() != null) {
                o.addProperty("uuid", p.uuid().toString());
            }
            o.addProperty("online", p.online());
            o.addProperty("offlineSeconds", p.offlineSeconds());
            o.addProperty("relationState", p.relationState());
            o.addProperty("afk", p.afk());
            o.addProperty("total", p.total());
            obj.add(e.getKey(), o);
        }
        return obj;
    }

    private static JsonObject writePairStatus(Map<String, PairStatus> map) {
        JsonObject obj = new JsonObject();
        for (var e : map.entrySet()) {
            PairStatus p = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("level", p.level());
            // levelName is written only when non-null; the reader turns a missing one into "".
            if (p.levelName() != null) {
                o.addProperty("levelName", p.levelName());
            }
            o.addProperty("relationState", p.relationState());
            o.addProperty("today", p.today());
            o.addProperty("cap", p.cap());
            o.addProperty("near", p.near());
            o.addProperty("nodamage", p.nodamage());
            o.addProperty("teleport", p.teleport());
            o.addProperty("teleportCd", p.teleportCd());
            o.addProperty("reviveRecent", p.reviveRecent());
            o.addProperty("total", p.total());
            o.addProperty("daysSince", p.daysSince());
            obj.add(e.getKey(), o);
        }
        return obj;
    }

    private static JsonObject writePairEvents(Map<String, PairEvents> map) {
        JsonObject obj = new JsonObject();
        for (var e : map.entrySet()) {
            JsonObject o = new JsonObject();
            // items and memories are stored as separate arrays under the pair's key.
            o.add("items", writeEventItems(e.getValue().items()));
            o.add("memories", writeEventItems(e.getValue().memories()));
            obj.add(e.getKey(), o);
        }
        return obj;
    }

    private static JsonArray writeEventItems(List<EventItem> list) {
        JsonArray a = new JsonArray();
        // Each event becomes an object with day and key, in list order, so reading restores the
        // same order.
        for (EventItem it : list) {
            JsonObject o = new JsonObject();
            o.addProperty("day", it.day());
            o.addProperty("key", it.key());
            a.add(o);
        }
        return a;
    }

    private static List<EventItem> readEventItems(JsonObject parent, String field) {
        List<EventItem> list = new ArrayList<>();
        if (!parent.has(field)) {
            return list;
        }
        // Every element must be an object with both day and key, as writeEventItems produces.
        for (var el : parent.getAsJsonArray(field)) {
            JsonObject o = el.getAsJsonObject();
            list.add(new EventItem(o.get("day").getAsInt(), o.get("key").getAsString()));
        }
        return list;
    }

    /**
     * Reads an int field, giving 0 when it is absent.
     */
    private static int gi(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsInt() : 0;
    }

    /**
     * Reads a boolean field, giving false when it is absent.
     */
    private static boolean gb(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsBoolean();
    }
}
