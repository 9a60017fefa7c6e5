/*
 * Holds the client's copy of state the server sends. Each accept overload takes one payload and
 * stores its data in static fields, maps or queues, which rendering and tick code then read or
 * drain with the poll methods. Pair status and events are kept per target and written to
 * FriendshipNeoForgeClientCache. The player-data payload switches that cache to the current world
 * and reloads it before the partner, skill and settings maps are replaced. Skins are looked up in
 * memory first, then among loaded players, then on disk. Carry and link states are kept as
 * mirrored forward and reverse UUID maps.
 */
package cn.dalsatia.friendship.neoforge.client;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeClient;
import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeRegistries;
import cn.dalsatia.friendship.neoforge.network.NeoForgeActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeCarryStatePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHandActionPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHudMessagePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkStatePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeNamedActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeOpenSettingsPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairEventsPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairStatusPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeReviveStartedPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeSingleActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeTeleportStartedPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeVoiceGroupStatusPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class FriendshipNeoForgeClientState {
    /**
     * Latest pair status received, whatever its target; null until the first status payload
     * arrives.
     */
    public static volatile PairStatus currentStatus = null;
    public static volatile PairEvents currentEvents = null;
    /**
     * Cleared and refilled in place by the player-data handler, unlike partnerInfo, skills and
     * playerSettings, which are replaced by new maps.
     */
    public static volatile Set<String> visiblePartners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public static volatile Map<String, PartnerInfo> partnerInfo = new ConcurrentHashMap<>();
    public static volatile Map<String, Boolean> skills = new ConcurrentHashMap<>();
    public static volatile Map<String, Integer> playerSettings = new ConcurrentHashMap<>();
    /**
     * Keyed by the normalized target name. The field is final, so a world switch clears and
     * reloads this same map instead of replacing it.
     */
    public static final Map<String, PairStatus> STATUS_CACHE = new ConcurrentHashMap<>();
    public static final Map<String, PairEvents> EVENTS_CACHE = new ConcurrentHashMap<>();
    public static volatile Map<String, String> partnerNotes = new ConcurrentHashMap<>();
    /**
     * Each texture is stored twice, under the player name and under the UUID string, so either
     * form finds it.
     */
    public static volatile Map<String, ResourceLocation> SKIN_CACHE = new ConcurrentHashMap<>();

    /**
     * Hand actions wait here in arrival order until pollHandAction takes them. A concurrent queue
     * lets the adding and polling sides run on different threads without locking.
     */
    private static final Queue<NeoForgeHandActionPayload> HAND_ACTIONS = new ConcurrentLinkedQueue<>();
    private static final Queue<HudLine> HUD_LINES = new ConcurrentLinkedQueue<>();
    /**
     * Keys of zero-duration HUD messages. The clear in accept only removes lines still queued, so
     * these keys let the reader of pollPendingClearHudKey drop lines it has already taken.
     */
    private static final Queue<String> PENDING_CLEAR_HUD_KEYS = new ConcurrentLinkedQueue<>();
    /**
     * Mirrors PASSENGER_TO_CARRIER; both are updated together in the carry-state handler.
     */
    private static final Map<UUID, UUID> CARRIER_TO_PASSENGER = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> PASSENGER_TO_CARRIER = new ConcurrentHashMap<>();
    /**
     * Mirrors LINK_TARGET_TO_CONTROLLER; both are updated together in the link-state handler.
     */
    private static final Map<UUID, UUID> LINK_CONTROLLER_TO_TARGET = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> LINK_TARGET_TO_CONTROLLER = new ConcurrentHashMap<>();
    /**
     * Cooldown end as a System.currentTimeMillis value; 0 means no cooldown has been started.
     */
    public static volatile long reviveCdUntilMs = 0L;
    public static volatile long teleportCdUntilMs = 0L;
    public static volatile boolean voiceInGroup = false;
    /**
     * One-shot flag set by the settings payload and reset by consumeOpenSettingsRequest.
     */
    private static volatile boolean openSettingsRequested = false;

    private FriendshipNeoForgeClientState() {}

    /**
     * Replaces each whole-word occurrence of a note key with its note. Entries with empty notes
     * are skipped, and longer keys are replaced before shorter ones, so a key that contains a
     * shorter key is swapped before the shorter one can match inside it. Text already replaced is
     * scanned again by every later key.
     */
    public static String replacePlayerNames(String text) {
        // Returns the input unchanged for null or empty text, and when there are no notes at all.
        if (text == null || text.isEmpty() || partnerNotes.isEmpty()) return text;
        List<Map.Entry<String, String>> sorted = partnerNotes.entrySet().stream()
            .filter(e -> e.getValue() != null && !e.getValue().isEmpty())
            .sorted((a, b) -> b.getKey().length() - a.getKey().length())
            .toList();
        String result = text;
        for (Map.Entry<String, String> entry : sorted) {
            // Pattern.quote makes the key match literally, and quoteReplacement keeps any $ or \
            // in a note from being read as a group reference.
            result = result.replaceAll("\\b" + Pattern.quote(entry.getKey()) + "\\b",
                Matcher.quoteReplacement(entry.getValue()));
        }
        return result;
    }

    /**
     * Walks literal text, component arguments of translatable text, and siblings, recursing into
     * each. When nothing changes it returns the very same instance; the recursion relies on this
     * identity check to find out whether anything below changed.
     */
    public static Component replacePlayerNamesInComponent(Component component) {
        ComponentContents contents = component.getContents();
        MutableComponent result = null;
        if (contents instanceof PlainTextContents.LiteralContents literal) {
            String text = literal.text();
            String replaced = replacePlayerNames(text);
            // A new component is built only when the text really changed, so the identity check
            // stays accurate.
            if (!replaced.equals(text)) {
                result = Component.literal(replaced).setStyle(component.getStyle());
            }
        } else if (contents instanceof TranslatableContents translatable) {
            Object[] args = translatable.getArgs();
            boolean changed = false;
            // Only arguments that are Components are rewritten; plain string or number arguments
            // are copied as they are.
            Object[] newArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Component argComp) {
                    Component replaced = replacePlayerNamesInComponent(argComp);
                    newArgs[i] = replaced;
                    if (replaced != argComp) changed = true;
                } else {
                    newArgs[i] = args[i];
                }
            }
            if (changed) {
                // Rebuilt with the same key and style but no siblings; the siblings are appended
                // below.
                result = Component.translatable(translatable.getKey(), newArgs).setStyle(component.getStyle());
            }
        }
        boolean siblingsChanged = false;
        List<Component> newSiblings = new ArrayList<>();
        for (Component sibling : component.getSiblings()) {
            Component replaced = replacePlayerNamesInComponent(sibling);
            newSiblings.add(replaced);
            if (replaced != sibling) siblingsChanged = true;
        }
        // Nothing changed anywhere, so the original instance is returned.
        if (!siblingsChanged && result == null) return component;
        if (result == null) {
            // When only siblings changed, the root keeps its own contents and style, so the
            // rebuilt siblings keep inheriting that style.
            result = MutableComponent.create(contents).setStyle(component.getStyle());
        }
        // Every sibling is appended, changed or not, because result is a new component with no
        // siblings of its own.
        for (Component sibling : newSiblings) {
            result.append(sibling);
        }
        return result;
    }

    /**
     * Returns the note for this name if it has a non-empty one, otherwise the name itself; null
     * stays null.
     */
    public static String displayName(String name) {
        if (name == null) return null;
        String note = partnerNotes.get(name);
        return note != null && !note.isEmpty() ? note : name;
    }

    /**
     * Checks the memory cache, then loaded world players with this exact name, then the disk
     * cache, so the result can be null. A hit from the world is cached under both the name and the
     * UUID.
     */
    public static ResourceLocation skinOf(String name) {
        ResourceLocation cached = SKIN_CACHE.get(name);
        if (cached != null) return cached;
        if (Minecraft.getInstance().level == null) return loadSkinFromDisk(name);
        for (Player p : Minecraft.getInstance().level.players()) {
            if (p.getName().getString().equals(name) && p instanceof AbstractClientPlayer ap) {
                ResourceLocation tex = ap.getSkin().texture();
                SKIN_CACHE.put(name, tex);
                SKIN_CACHE.put(p.getUUID().toString(), tex);
                return tex;
            }
        }
        return loadSkinFromDisk(name);
    }

    /**
     * Tries the disk cache by name first. It then tries a UUID, taken from partnerInfo or from the
     * name itself when the name parses as a UUID, and caches any hit under both keys.
     */
    private static ResourceLocation loadSkinFromDisk(String name) {
        ResourceLocation loaded = FriendshipNeoForgeClientCache.loadSkin(name);
        if (loaded != null) {
            SKIN_CACHE.put(name, loaded);
            return loaded;
        }
        UUID uuid = cachedUuidForName(name);
        if (uuid == null) return null;
        loaded = FriendshipNeoForgeClientCache.loadSkin(uuid.toString());
        if (loaded != null) {
            SKIN_CACHE.put(name, loaded);
            SKIN_CACHE.put(uuid.toString(), loaded);
        }
        return loaded;
    }

    /**
     * Loaded world players overwrite cache entries with put, while tab-list entries only fill gaps
     * with putIfAbsent, so a loaded player's texture takes precedence. Both passes save textures
     * and a name-to-UUID alias to disk on every call.
     */
    public static void updateSkinCache() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        for (Player p : mc.level.players()) {
            if (p instanceof AbstractClientPlayer ap) {
                ResourceLocation tex = ap.getSkin().texture();
                String name = p.getName().getString();
                String uuid = p.getUUID().toString();
                SKIN_CACHE.put(name, tex);
                SKIN_CACHE.put(uuid, tex);
                FriendshipNeoForgeClientCache.saveSkin(name, tex);
                FriendshipNeoForgeClientCache.saveSkinFromPlayer(name, ap);
                FriendshipNeoForgeClientCache.saveSkin(uuid, tex);
                FriendshipNeoForgeClientCache.saveSkinFromPlayer(uuid, ap);
                FriendshipNeoForgeClientCache.saveSkinAlias(name, uuid);
            }
        }
        if (mc.getConnection() != null) {
            for (PlayerInfo entry : mc.getConnection().getOnlinePlayers()) {
                String name = entry.getProfile().getName();
                UUID uuid = entry.getProfile().getId();
                // Tab-list entries without a name are skipped; a missing UUID only skips the
                // UUID-keyed writes.
                if (name == null) continue;
                PlayerSkin skinTex = entry.getSkin();
                SKIN_CACHE.putIfAbsent(name, skinTex.texture());
                if (uuid != null) {
                    SKIN_CACHE.putIfAbsent(uuid.toString(), skinTex.texture());
                }
                FriendshipNeoForgeClientCache.saveSkin(name, skinTex.texture());
                FriendshipNeoForgeClientCache.saveSkinFromProfile(name, entry.getProfile(), skinTex.model());
                if (uuid != null) {
                    FriendshipNeoForgeClientCache.saveSkin(uuid.toString(), skinTex.texture());
                    FriendshipNeoForgeClientCache.saveSkinFromProfile(uuid.toString(), entry.getProfile(), skinTex.model());
                    FriendshipNeoForgeClientCache.saveSkinAlias(name, uuid.toString());
                }
            }
        }
    }

    /**
     * currentStatus is always replaced. The cache is updated, and the whole map persisted, only
     * when the normalized target is non-null.
     */
    public static void accept(NeoForgePairStatusPayload payload) {
        PairStatus st = new PairStatus(payload);
        currentStatus = st;
        if (st.target() != null) {
            STATUS_CACHE.put(st.target(), st);
            FriendshipNeoForgeClientCache.savePairStatus(STATUS_CACHE);
        }
    }

    /**
     * Same flow as the status handler, applied to pair events.
     */
    public static void accept(NeoForgePairEventsPayload payload) {
        PairEvents ev = new PairEvents(payload);
        currentEvents = ev;
        if (ev.target() != null) {
            EVENTS_CACHE.put(ev.target(), ev);
            FriendshipNeoForgeClientCache.savePairEvents(EVENTS_CACHE);
        }
    }

    /**
     * The world switch has to come first, so that the cache loads below read that world's files. A
     * blank or missing worldId falls back to a locally computed id.
     */
    public static void accept(NeoForgePlayerDataPayload payload) {
        FriendshipNeoForgeClientCache.switchToWorld(payload.worldId() == null || payload.worldId().isBlank()
            ? FriendshipNeoForgeClientCache.computeWorldId()
            : payload.worldId());
        STATUS_CACHE.clear();
        EVENTS_CACHE.clear();
        FriendshipNeoForgeClientCache.loadPairStatus(STATUS_CACHE);
        FriendshipNeoForgeClientCache.loadPairEvents(EVENTS_CACHE);
        FriendshipNeoForgeClientCache.loadNotes(partnerNotes);

        // New maps are filled in locals and assigned whole at the end, so readers of partnerInfo,
        // skills and playerSettings never see a half-filled map.
        Set<String> partners = new HashSet<>();
        Map<String, PartnerInfo> nextPartnerInfo = new ConcurrentHashMap<>();
        for (NeoForgePlayerDataPayload.PartnerItem item : payload.partners()) {
            // This still sees the previous payload's partnerInfo, since the assignment happens
            // further down; that is what allows a UUID-only name to be mapped back to a name seen
            // earlier.
            String name = resolveCachedDisplayName(item.name(), item.uuid());
            partners.add(name);
            nextPartnerInfo.put(name, new PartnerInfo(
                name, item.uuid(), item.online(), item.offlineSeconds(), item.relationState(), item.afk(), item.total()));
        }

        Map<String, Boolean> nextSkills = new ConcurrentHashMap<>();
        for (NeoForgePlayerDataPayload.SkillItem item : payload.skills()) {
            nextSkills.put(item.code(), item.on());
        }

        Map<String, Integer> nextSettings = new ConcurrentHashMap<>();
        for (NeoForgePlayerDataPayload.SettingsItem item : payload.settings()) {
            nextSettings.put(item.key(), item.value());
        }

        visiblePartners.clear();
        visiblePartners.addAll(partners);
        partnerInfo = nextPartnerInfo;
        FriendshipNeoForgeClientCache.savePartnerInfo(nextPartnerInfo);
        skills = nextSkills;
        playerSettings = nextSettings;
        // Tutorials are shown when setting_tutorial is missing or 0; any other value hides them.
        FriendshipNeoForgeClient.showTutorials = nextSettings.getOrDefault("setting_tutorial", 0) == 0;
    }

    /**
     * Returns the UUID recorded for this partner name, or else the name parsed as a UUID, or else
     * null.
     */
    private static UUID cachedUuidForName(String name) {
        PartnerInfo info = partnerInfo.get(name);
        if (info != null && info.uuid() != null) return info.uuid();
        try {
            return UUID.fromString(name);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Only acts when the incoming name is the UUID's own string. Example: incoming "<uuid>" and a
     * cached PartnerInfo for that UUID named "Steve" gives "Steve". Cached names that are blank or
     * are that same UUID string are ignored.
     */
    private static String resolveCachedDisplayName(String incomingName, UUID uuid) {
        if (uuid == null || incomingName == null || !incomingName.equals(uuid.toString())) {
            return incomingName;
        }
        for (PartnerInfo cached : partnerInfo.values()) {
            if (uuid.equals(cached.uuid()) && cached.name() != null && !cached.name().isBlank()
                && !cached.name().equals(uuid.toString())) {
                return cached.name();
            }
        }
        return incomingName;
    }

    public static void accept(NeoForgeTeleportStartedPayload payload) {
        // Multiplying by 1000L makes the arithmetic long; for example 30 seconds gives now + 30000
        // ms.
        teleportCdUntilMs = System.currentTimeMillis() + payload.seconds() * 1000L;
    }

    /**
     * Besides starting the cooldown, plays the totem sound and the item-activation overlay with
     * the badge, but only when a local player exists.
     */
    public static void accept(NeoForgeReviveStartedPayload payload) {
        reviveCdUntilMs = System.currentTimeMillis() + payload.seconds() * 1000L;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.TOTEM_USE, 1.0F, 1.0F);
            minecraft.gameRenderer.displayItemActivation(new ItemStack(FriendshipNeoForgeRegistries.FRIENDSHIP_BADGE.get()));
        }
    }

    public static void accept(NeoForgeHandActionPayload payload) {
        HAND_ACTIONS.add(payload);
    }

    public static void accept(NeoForgeActionAnimationPayload payload) {
        FriendshipNeoForgeActionAnimationTracker.start(payload);
    }

    public static void accept(NeoForgeNamedActionAnimationPayload payload) {
        FriendshipNeoForgeActionAnimationTracker.start(payload);
    }

    public static void accept(NeoForgeSingleActionAnimationPayload payload) {
        FriendshipNeoForgeActionAnimationTracker.startSingle(payload.player(), payload.action(), payload.durationTicks());
    }

    /**
     * Existing entries for this carrier and this passenger are removed first, and new ones are
     * added only while carrying. The maps change even when the players aren't loaded; the ride
     * itself is applied only when both players are found in the level.
     */
    public static void accept(NeoForgeCarryStatePayload payload) {
        CARRIER_TO_PASSENGER.remove(payload.carrier());
        PASSENGER_TO_CARRIER.remove(payload.passenger());
        if (payload.carrying()) {
            CARRIER_TO_PASSENGER.put(payload.carrier(), payload.passenger());
            PASSENGER_TO_CARRIER.put(payload.passenger(), payload.carrier());
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        Player carrier = minecraft.level.getPlayerByUUID(payload.carrier());
        Player passenger = minecraft.level.getPlayerByUUID(payload.passenger());
        if (carrier == null || passenger == null) return;

        if (payload.carrying()) {
            // The second argument forces the mount.
            passenger.startRiding(carrier, true);
        } else {
            passenger.stopRiding();
        }
    }

    /**
     * Same remove-then-put update as the carry state, without any effect in the world.
     */
    public static void accept(NeoForgeLinkStatePayload payload) {
        LINK_CONTROLLER_TO_TARGET.remove(payload.controller());
        LINK_TARGET_TO_CONTROLLER.remove(payload.target());
        if (payload.active()) {
            LINK_CONTROLLER_TO_TARGET.put(payload.controller(), payload.target());
            LINK_TARGET_TO_CONTROLLER.put(payload.target(), payload.controller());
        }
    }

    public static void clearLinkStates() {
        LINK_CONTROLLER_TO_TARGET.clear();
        LINK_TARGET_TO_CONTROLLER.clear();
    }

    /**
     * A duration of 0 or less means "clear this key": matching queued lines are dropped and the
     * key is recorded for the reader. Otherwise ticks are turned into milliseconds at 50 ms each,
     * so 60 ticks expire 3000 ms from now.
     */
    public static void accept(NeoForgeHudMessagePayload payload) {
        long now = System.currentTimeMillis();
        if (payload.durationTicks() <= 0) {
            HUD_LINES.removeIf(h -> h.key().equals(payload.key()));
            PENDING_CLEAR_HUD_KEYS.add(payload.key());
            return;
        }
        // Tone 8 lines are given Long.MAX_VALUE and so never time out.
        long expiresAt = (payload.tone() == 8) ? Long.MAX_VALUE : now + payload.durationTicks() * 50L;
        HUD_LINES.add(new HudLine(payload.key(), payload.tone(), expiresAt, List.copyOf(payload.args())));
    }

    public static void accept(NeoForgeOpenSettingsPayload payload) {
        openSettingsRequested = true;
    }

    /**
     * Returns true once per request and resets the flag, so a request opens the settings screen at
     * most once.
     */
    public static boolean consumeOpenSettingsRequest() {
        if (!openSettingsRequested) return false;
        openSettingsRequested = false;
        return true;
    }

    public static void accept(NeoForgeVoiceGroupStatusPayload payload) {
        voiceInGroup = payload.inGroup();
    }

    /**
     * Returns null when the queue is empty; this holds for the other poll methods too.
     */
    public static NeoForgeHandActionPayload pollHandAction() {
        return HAND_ACTIONS.poll();
    }

    public static HudLine pollHudLine() {
        return HUD_LINES.poll();
    }

    public static String pollPendingClearHudKey() {
        return PENDING_CLEAR_HUD_KEYS.poll();
    }

    public static boolean isCarrier(UUID player) {
        return CARRIER_TO_PASSENGER.containsKey(player);
    }

    public static boolean isCarried(UUID player) {
        return PASSENGER_TO_CARRIER.containsKey(player);
    }

    /**
     * Null when the player isn't being carried.
     */
    public static UUID carrierOf(UUID player) {
        return PASSENGER_TO_CARRIER.get(player);
    }

    /**
     * Null when the player controls no link.
     */
    public static UUID linkTargetOf(UUID controller) {
        return LINK_CONTROLLER_TO_TARGET.get(controller);
    }

    public static boolean isLinkController(UUID player) {
        return LINK_CONTROLLER_TO_TARGET.containsKey(player);
    }

    public static boolean isLinkTarget(UUID player) {
        return LINK_TARGET_TO_CONTROLLER.containsKey(player);
    }

    /**
     * One partner row from the player-data payload; its name may have been replaced by a cached
     * name in place of a UUID string.
     */
    public record PartnerInfo(String name, UUID uuid, boolean online, long offlineSeconds, int relationState, boolean afk, int total) {
    }

    public record PairStatus(
        String target,
        int level,
        String levelName,
        int relationState,
        int today,
        int cap,
        boolean near,
        boolean nodamage,
        boolean teleport,
        int teleportCd,
        boolean reviveRecent,
        int total,
        int daysSince
    ) {
        /**
         * Copies every payload field, normalizing only the target.
         */
        public PairStatus(NeoForgePairStatusPayload payload) {
            this(
                normalizePartnerTarget(payload.target()),
                payload.level(),
                payload.levelName(),
                payload.relationState(),
                payload.today(),
                payload.cap(),
                payload.near(),
                payload.nodamage(),
                payload.teleport(),
                payload.teleportCd(),
                payload.reviveRecent(),
                payload.total(),
                payload.daysSince()
            );
        }
    }

    /**
     * Copies both payload lists into new mutable lists of this file's EventItem type.
     */
    public record PairEvents(String target, List<EventItem> items, List<EventItem> memories) {
        public PairEvents(NeoForgePairEventsPayload payload) {
            this(
                normalizePartnerTarget(payload.target()),
                copy(payload.items()),
                copy(payload.memories())
            );
        }

        private static List<EventItem> copy(List<NeoForgePairEventsPayload.EventItem> raw) {
            List<EventItem> out = new ArrayList<>();
            for (NeoForgePairEventsPayload.EventItem item : raw) {
                out.add(new EventItem(item.day(), item.key()));
            }
            return out;
        }
    }

    /**
     * A target that parses as a UUID is swapped for a cached partner name when one exists; any
     * other value passes through unchanged. The lookup uses partnerInfo as it stands at the moment
     * of the call.
     */
    private static String normalizePartnerTarget(String target) {
        if (target == null) return null;
        try {
            return resolveCachedDisplayName(target, UUID.fromString(target));
        } catch (IllegalArgumentException ignored) {
            return target;
        }
    }

    public record EventItem(int day, String key) {
    }

    /**
     * expiresAtMs is a System.currentTimeMillis deadline, or Long.MAX_VALUE for lines that never
     * expire.
     */
    public record HudLine(String key, int tone, long expiresAtMs, List<String> args) {
    }
}
