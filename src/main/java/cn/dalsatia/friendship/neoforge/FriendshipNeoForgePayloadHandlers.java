package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.common.FriendshipActions;
import cn.dalsatia.friendship.common.FriendshipDataStore;
import cn.dalsatia.friendship.common.FriendshipLevels;
import cn.dalsatia.friendship.common.FriendshipPlayerDataFile;
import cn.dalsatia.friendship.common.FriendshipRelationActions;
import cn.dalsatia.friendship.common.FriendshipUnlocks;
import cn.dalsatia.friendship.core.ActionType;
import cn.dalsatia.friendship.core.PairKey;
import cn.dalsatia.friendship.neoforge.integration.BigCryIntegration;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsSyncHelper;
import cn.dalsatia.friendship.neoforge.integration.NeoForgeVoiceChatBridge;
import cn.dalsatia.friendship.neoforge.integration.OrderToCookIntegration;
import cn.dalsatia.friendship.neoforge.mixin.ftbquests.FriendshipFtbQuestsMixinPlugin;
import cn.dalsatia.friendship.neoforge.network.NeoForgeActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeFriendRelationRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHandActionPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHudMessagePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeNamedActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairEventsPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairEventsRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairStatusPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairStatusRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerActionRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerSettingsRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeRenewSparkRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeSingleActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeSkillToggleRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeTeleportRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeTeleportStartedPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeVoiceGroupActionPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeVoiceGroupStatusPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds only static members, so every map below is shared by all players on the server and lives
 * until onServerStopping clears it.
 */
public final class FriendshipNeoForgePayloadHandlers {
    /**
     * Server-side set of "day:actionType:selfKey:targetKey" tokens used for
     * actions that should only grant
     * points once per day per pair (e.g. prank kick, give flower, headpat).
     */
    private static final Set<String> DAILY_ONCE_ACTIONS = ConcurrentHashMap.newKeySet();

    /**
     * Per-day set of directed pairs that already received comfort-cry points.
     * Entries older than the current day are pruned in {@link #deepCleanup}.
     */
    /* package-private */ static final Map<Long, Set<PairKey.DirectionKey>> COMFORT_CRY_GIVEN = new ConcurrentHashMap<>();

    /**
     * Epoch-millisecond deadlines per player UUID. Both the crouch carry and the prank kick write
     * here, so one cooldown gates both actions. Expired entries are only dropped by deepCleanup,
     * because the readers just compare against the current time.
     */
    private static final ConcurrentHashMap<UUID, Long> PRANK_COOLDOWN_UNTIL = new ConcurrentHashMap<>();
    /**
     * Epoch-millisecond deadline written by completeTeleport; teleportRemaining turns it into
     * whole seconds and removes it once it has passed.
     */
    private static final ConcurrentHashMap<UUID, Long> TELEPORT_COOLDOWN_UNTIL = new ConcurrentHashMap<>();
    /**
     * Caster UUID to pending cast. The start-position and start-sneak maps on the next two lines
     * are kept in step with this one, and every place that ends a cast removes the caster from all
     * three.
     */
    private static final ConcurrentHashMap<UUID, TeleportCast> TELEPORT_CASTS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, BlockPos> TELEPORT_CAST_START_POS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Boolean> TELEPORT_CAST_START_SNEAK = new ConcurrentHashMap<>();
    /**
     * Keyed by the kicker's UUID. PRANK_KICK_PLAYERS maps both the kicker and the victim to the
     * kicker's UUID, so isPrankKickLocked needs one key lookup for either participant, and the
     * value tells whose sequence holds the lock.
     */
    private static final ConcurrentHashMap<UUID, PrankKickSequence> PRANK_KICK_SEQUENCES = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, UUID> PRANK_KICK_PLAYERS = new ConcurrentHashMap<>();
    /**
     * Distance in blocks between exact player positions; closeNear compares it squared, so 3.0
     * becomes a limit of 9.0 on the squared distance.
     */
    private static final double CLOSE_DISTANCE_HEADPAT = 3.0D;
    /**
     * tickTeleportCasts lowers the count by one per call, so the teleport happens on the sixtieth
     * call after the cast starts, and the out animation starts when 40 remain, on the twentieth
     * call.
     */
    private static final int TELEPORT_CAST_TICKS = 60;
    private static final int TELEPORT_OUT_ANIMATION_TICKS = 40;
    private static final int TELEPORT_IN_ANIMATION_TICKS = 20;
    private static final String TELEPORT_OUT_ANIMATION = "animation.friendship_tp";
    private static final String TELEPORT_IN_ANIMATION = "animation.friendship_tp2";
    private static final String SETTING_INTERRUPT = "setting_interrupt";
    /**
     * The victim's kicked animation and impact effects start once the sequence counter reaches 30.
     * From there the victim slides for 40 counter steps, and the actor is held in place until step
     * 40.
     */
    private static final int PRANK_KICK_TOTAL_TICKS = 40;
    private static final int PRANK_KICK_IMPACT_TICK = 30;
    /**
     * Buffer after {@link #PRANK_KICK_TOTAL_TICKS} for server movement to settle
     * before lock release.
     */
    private static final int PRANK_KICK_SEQUENCE_END_TICKS = PRANK_KICK_TOTAL_TICKS + 30;
    /**
     * The victim is moved to this many blocks in front of the kicker, along the horizontal kick
     * direction, when the kick starts.
     */
    private static final double PRANK_KICK_DISTANCE = 1.0D;
    /**
     * Total victim displacement during the prank kick, in blocks.
     * Victim starts at {@link #PRANK_KICK_DISTANCE} in front of the kicker and
     * is pushed this much further along the kick direction.
     */
    private static final double PRANK_KICK_TRAVEL_BLOCKS = 1.5D;

    /**
     * The constructor is private so the class cannot be instantiated.
     */
    private FriendshipNeoForgePayloadHandlers() {
    }

    /**
     * Immutable; each tick replaces the map entry with a new record that holds one tick less.
     */
    private record TeleportCast(UUID target, int ticksLeft) {
    }

    /**
     * Everything except ticks and kickedStarted is fixed by tryPrankKick when the kick starts;
     * tickPrankKicks puts a fresh record with the advanced counter back into the map after each
     * step.
     */
    private record PrankKickSequence(
        UUID actor,
        UUID target,
        Vec3 actorPos,
        Vec3 targetStartPos,
        Vec3 direction,
        float actorYaw,
        float targetYaw,
        int ticks,
        boolean kickedStarted
    ) {
    }

    /**
     * Looks up the partner among online players first (by UUID string, then by name), then among
     * stored files, and sends nothing when neither finds a UUID. The nodamage flag needs friend
     * state 3, the level and the skill switch, and the teleport flag also needs the caster's
     * cooldown to be zero. near is false whenever the partner is offline, because no online player
     * is available to measure against.
     */
    public static void handlePairStatus(ServerPlayer player, NeoForgePairStatusRequest payload) {
        FriendshipPlayerDataFile data = load(player);
        ServerPlayer target = findTarget(player, payload.target());
        UUID partnerId = target != null ? target.getUUID() : findOfflinePartnerUuid(player, payload.target());
        String partnerKey = partnerId == null ? "" : partnerId.toString();
        if (partnerKey.isBlank()) {
            return;
        }

        // Points, level and relation state come only from the requesting player's own file, so the
        // two directions of a pair can report different values.
        int total = data.points.getOrDefault(partnerKey, 0);
        int level = FriendshipLevels.levelFor(total);
        int relationState = relationState(data, partnerKey);
        boolean isFriend = relationState == 3;
        boolean near = target != null && isNear(player, target);
        boolean nodamage = isFriend && level >= FriendshipUnlocks.NO_DAMAGE_LEVEL && skillOn(data, "nodamage");
        int teleportCd = teleportRemaining(player);
        boolean teleport = isFriend && level >= FriendshipUnlocks.TELEPORT_LEVEL && teleportCd <= 0 && skillOn(data, "teleport");
        // daysSince can write and save the file when friendSince is missing, so asking for status
        // may change stored data.
        int daysSince = daysSince(player, data, partnerKey);

        PacketDistributor.sendToPlayer(player, new NeoForgePairStatusPayload(
            payload.target(),
            level,
            FriendshipLevels.name(level),
            relationState,
            FriendshipNeoForgeRuntime.todayPoints(player, partnerKey),
            FriendshipNeoForgeConfig.dailyCapPerPair(),
            near,
            nodamage,
            teleport,
            teleportCd,
            FriendshipNeoForgeRuntime.reviveRecentlyActive(player),
            total,
            daysSince
        ));
    }

    /**
     * Copies the stored recent events and memories for this partner into payload items, with the
     * day and key taken unchanged. A partner with no stored entries gets two empty lists instead
     * of an error.
     */
    public static void handlePairEvents(ServerPlayer player, NeoForgePairEventsRequest payload) {
        FriendshipPlayerDataFile data = load(player);
        ServerPlayer target = findTarget(player, payload.target());
        UUID partnerId = target != null ? target.getUUID() : findOfflinePartnerUuid(player, payload.target());
        String partnerKey = partnerId == null ? "" : partnerId.toString();
        if (partnerKey.isBlank()) {
            return;
        }

        List<NeoForgePairEventsPayload.EventItem> items = new ArrayList<>();
        for (FriendshipPlayerDataFile.EventRecord record : data.events.getOrDefault(partnerKey, List.of())) {
            items.add(new NeoForgePairEventsPayload.EventItem(record.day(), record.key()));
        }
        List<NeoForgePairEventsPayload.EventItem> memoryItems = new ArrayList<>();
        for (FriendshipPlayerDataFile.EventRecord mem : data.memories.getOrDefault(partnerKey, List.of())) {
            memoryItems.add(new NeoForgePairEventsPayload.EventItem(mem.day(), mem.key()));
        }

        PacketDistributor.sendToPlayer(player, new NeoForgePairEventsPayload(payload.target(), items, memoryItems));
    }

    /**
     * Rebuilds the whole panel state: partner list, skill switches, stored settings and a world id
     * the client can cache against. ensureSkillDefaults only changes this in-memory copy, which is
     * not saved here, so the client is shown all five default skills even when the file lacks
     * them.
     */
    public static void handlePlayerData(ServerPlayer player, NeoForgePlayerDataRequest payload) {
        FriendshipNeoForgeTutorialHelper.markOpenUiIfReady(player);
        FriendshipPlayerDataFile data = load(player);
        List<NeoForgePlayerDataPayload.PartnerItem> partners = partnerSnapshots(player, data);
        List<NeoForgePlayerDataPayload.SkillItem> skills = new ArrayList<>();
        ensureSkillDefaults(data);
        for (Map.Entry<String, Boolean> entry : data.skills.entrySet()) {
            skills.add(new NeoForgePlayerDataPayload.SkillItem(entry.getKey(), entry.getValue()));
        }
        List<NeoForgePlayerDataPayload.SettingsItem> settings = new ArrayList<>();
        var storedSettings = FriendshipNeoForgePlayerSettings.all(player);
        for (var entry : storedSettings.entrySet()) {
            settings.add(new NeoForgePlayerDataPayload.SettingsItem(entry.getKey(), entry.getValue()));
        }
        PacketDistributor.sendToPlayer(player, new NeoForgePlayerDataPayload(worldCacheId(player), partners, skills, settings));
    }

    /**
     * Builds a name-based (MD5, type 3) UUID from the absolute, normalized world folder path. The
     * same folder always yields the same id, so clients can keep separate caches per world without
     * the server storing an id.
     */
    private static String worldCacheId(ServerPlayer player) {
        String raw = player.getServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().toString();
        return "world:" + UUID.nameUUIDFromBytes(raw.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Defaults are filled in before the put so the saved file always contains the five standard
     * skills plus the toggled code. The code string from the client is stored as given, and
     * refreshPlayerData then echoes the new state back.
     */
    public static void handleSkillToggle(ServerPlayer player, NeoForgeSkillToggleRequest payload) {
        FriendshipPlayerDataFile data = load(player);
        ensureSkillDefaults(data);
        data.skills.put(payload.code(), payload.on());
        save(player, data);
        refreshPlayerData(player);
        FriendshipNeoForge.LOGGER.debug("Player {} toggled skill {} to {}", player.getGameProfile().getName(), payload.code(), payload.on());
    }

    /**
     * setting_ftb is refused unless independent mode is enabled in the config. The player data is
     * still refreshed so the client switch snaps back to the stored value. Setting it to 1 starts
     * an immediate team sync, which syncFtbPersonalTeamData can run because the new value is
     * already stored.
     */
    public static void handlePlayerSettings(ServerPlayer player, NeoForgePlayerSettingsRequest payload) {
        if ("setting_ftb".equals(payload.key()) && !FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()) {
            refreshPlayerData(player);
            return;
        }
        FriendshipNeoForgePlayerSettings.set(player, payload.key(), payload.value());
        if ("setting_ftb".equals(payload.key()) && payload.value() == 1) {
            FriendshipNeoForgePayloadHandlers.syncFtbPersonalTeamData(player);
        }
        refreshPlayerData(player);
    }

    /**
     * The checks run in order and each failure ends with its own HUD message. The bridge must be
     * available, the target online and not the requester, and neither side may have voice set to
     * 2. If both already have groups, nothing is done. If only the target has one, the requester
     * joins it. If only the requester has one, the target is pulled in. If neither has one, a new
     * group is created for both. Pulling the target in or creating a group is refused when the
     * target's setting is 1, which is also its default.
     */
    public static void handleVoiceGroupAction(ServerPlayer player, NeoForgeVoiceGroupActionPayload payload) {
        if (!NeoForgeVoiceChatBridge.isAvailable()) {
            FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voicechat_needed");
            return;
        }
        ServerPlayer target = findTarget(player, payload.target());
        if (target == null || target == player) {
            FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_target_offline");
            return;
        }
        // 1 = join only, 2 = disabled
        int selfSetting = FriendshipNeoForgePlayerSettings.get(player, "setting_voice", 1);
        if (selfSetting == 2) {
            FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_self_disabled");
            return;
        }
        int targetSetting = FriendshipNeoForgePlayerSettings.get(target, "setting_voice", 1);
        if (targetSetting == 2) {
            FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_target_disabled");
            return;
        }
        boolean selfHasGroup = isVoiceInGroup(player);
        boolean targetHasGroup = isVoiceInGroup(target);

        if (selfHasGroup && targetHasGroup) {
            FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_both_have_group");
            return;
        }

        // Joining the target's group is allowed even when the target's setting is 1, because that
        // setting only stops the target from being pulled into other groups.
        if (targetHasGroup) {
            if (joinVoiceGroup(player, getVoiceGroup(target))) {
                FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_joined_target", payload.target());
                broadcastVoiceJoined(target, player);
                syncVoiceGroupStatus(player);
            } else {
                FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_action_failed");
            }
            return;
        }

        if (selfHasGroup) {
            if (targetSetting == 1) {
                FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_target_only_join");
                return;
            }
            if (joinVoiceGroup(target, getVoiceGroup(player))) {
                FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_invited", payload.target());
                FriendshipNeoForgeHudHelper.sendHudVoice(target, "message.friendship.voice_invited_join",
                    player.getName().getString());
                syncVoiceGroupStatus(target);
            } else {
                FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_action_failed");
            }
            return;
        }

        if (targetSetting == 1) {
            FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_target_only_join");
            return;
        }

        Object group = createVoiceGroup(player.getName().getString() + "'s Group");
        // Runs as a short-circuit chain: group creation, then the requester joining, then the
        // target joining. The first false stops the chain and the requester gets the failure
        // message.
        if (group != null && joinVoiceGroup(player, group) && joinVoiceGroup(target, group)) {
            FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_created_empty");
            FriendshipNeoForgeHudHelper.sendHudVoice(target, "message.friendship.voice_invited_new",
                player.getName().getString());
            syncVoiceGroupStatus(player);
            syncVoiceGroupStatus(target);
        } else {
            FriendshipNeoForgeHudHelper.sendHudVoice(player, "message.friendship.voice_action_failed");
        }
    }

    /**
     * Checks availability first so the bridge's group query only runs when voice chat is present.
     */
    private static boolean isVoiceInGroup(ServerPlayer player) {
        return NeoForgeVoiceChatBridge.isAvailable() && NeoForgeVoiceChatBridge.isInGroup(player);
    }

    private static Object getVoiceGroup(ServerPlayer player) {
        return NeoForgeVoiceChatBridge.isAvailable() ? NeoForgeVoiceChatBridge.getGroup(player) : null;
    }

    private static Object createVoiceGroup(String name) {
        return NeoForgeVoiceChatBridge.createGroup(name);
    }

    private static boolean joinVoiceGroup(ServerPlayer player, Object group) {
        return NeoForgeVoiceChatBridge.joinGroup(player, group);
    }

    /**
     * Collects the names of every online player whose group id equals this player's group id,
     * including the player. The bridge is reached through Object handles, so any exception ends
     * the scan and returns the names gathered so far.
     */
    private static java.util.Set<String> getVoiceGroupMembers(ServerPlayer player) {
        java.util.Set<String> result = new java.util.HashSet<>();
        if (!NeoForgeVoiceChatBridge.isAvailable()) return result;
        try {
            Object group = NeoForgeVoiceChatBridge.getGroup(player);
            if (group == null) return result;
            Object groupId = NeoForgeVoiceChatBridge.getGroupId(group);
            if (groupId == null) return result;
            for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
                Object otherGroup = NeoForgeVoiceChatBridge.getGroup(other);
                if (otherGroup == null) continue;
                Object otherGroupId = NeoForgeVoiceChatBridge.getGroupId(otherGroup);
                if (groupId.equals(otherGroupId)) {
                    result.add(other.getName().getString());
                }
            }
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Recipients are tracked by name: the target's voice-group members, the target, and every
     * other online player found in both the target's and the joiner's friends lists. The joiner is
     * removed last, so they are never notified of their own join even if they appear in one of
     * those sets.
     */
    private static void broadcastVoiceJoined(ServerPlayer target, ServerPlayer joiner) {
        net.minecraft.server.MinecraftServer server = target.getServer();
        if (server == null) return;
        String joinerName = joiner.getName().getString();
        // 收集语音组成员
        java.util.Set<String> recipients = getVoiceGroupMembers(target);
        // 确保目标本人也收到（可能语音组里没有自己）
        recipients.add(target.getName().getString());
        // 加入双方共同好友
        java.util.Set<String> mutualFriends = new java.util.HashSet<>();
        FriendshipPlayerDataFile targetData = load(target);
        FriendshipPlayerDataFile joinerData = load(joiner);
        // A player counts as a mutual friend only when both stored friends lists contain their
        // UUID; whether they list the two players back is not checked.
        for (ServerPlayer other : target.server.getPlayerList().getPlayers()) {
            if (other == target || other == joiner) continue;
            String otherKey = other.getUUID().toString();
            if (targetData.friends.contains(otherKey) && joinerData.friends.contains(otherKey)) {
                mutualFriends.add(other.getName().getString());
            }
        }
        recipients.addAll(mutualFriends);
        recipients.remove(joinerName); // 不推送给自己
        // 发送提示
        for (ServerPlayer other : target.server.getPlayerList().getPlayers()) {
            if (recipients.contains(other.getName().getString())) {
                FriendshipNeoForgeHudHelper.sendHudInfo(other, "message.friendship.voice_player_joined_group", joinerName);
            }
        }
    }

    /**
     * Sends a single flag; it is false whenever the voice bridge is unavailable.
     */
    public static void syncVoiceGroupStatus(ServerPlayer player) {
        boolean inGroup = NeoForgeVoiceChatBridge.isAvailable() && NeoForgeVoiceChatBridge.isInGroup(player);
        PacketDistributor.sendToPlayer(player, new NeoForgeVoiceGroupStatusPayload(inGroup));
    }

    /**
     * Runs only when FTB Quests is detected and the player's setting_ftb is 1. That setting
     * defaults to 1 when it has never been stored.
     */
    public static void syncFtbPersonalTeamData(ServerPlayer player) {
        if (!FriendshipFtbQuestsMixinPlugin.isFtbQuestsPresent()) {
            return;
        }
        if (FriendshipNeoForgePlayerSettings.get(player, "setting_ftb", 1) != 1) {
            return;
        }
        FTBQuestsSyncHelper.syncTeamData(player);
    }

    /**
     * Starts a teleport cast instead of teleporting right away. The checks run in order: already
     * casting, cooldown, skill switch, then target. A blank target name picks the nearest
     * qualifying friend through findTeleportTarget, and a named target must itself be a qualifying
     * friend. The start block position and sneak state are stored so tickTeleportCasts can detect
     * interruption. Friendship and level are checked again when the cast completes.
     */
    public static void handleTeleport(ServerPlayer player, NeoForgeTeleportRequest payload) {
        if (TELEPORT_CASTS.containsKey(player.getUUID())) {
            FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.teleport_failed_casting");
            return;
        }
        if (teleportRemaining(player) > 0) {
            FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.teleport_failed_cooldown", teleportRemaining(player));
            return;
        }
        FriendshipPlayerDataFile data = load(player);
        if (!skillOn(data, "teleport")) {
            FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.teleport_failed_skill");
            return;
        }
        ServerPlayer nearest = payload.target().isBlank()
            ? findTeleportTarget(player, data)
            : findNamedTeleportTarget(player, data, payload.target());
        if (nearest == null) {
            FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.teleport_failed_no_target");
            return;
        }
        // The three cast maps are written together, and tickTeleportCasts and onPlayerLoggedOut
        // remove from all three together.
        TELEPORT_CASTS.put(player.getUUID(), new TeleportCast(nearest.getUUID(), TELEPORT_CAST_TICKS));
        TELEPORT_CAST_START_POS.put(player.getUUID(), player.blockPosition());
        TELEPORT_CAST_START_SNEAK.put(player.getUUID(), player.isShiftKeyDown());
        sendTeleportCastBar(player, TELEPORT_CAST_TICKS);
    }

    /**
     * Ends the leaving player's own cast and any cast that targets them. A prank sequence is found
     * by key only when the leaving player is the kicker. The removeIf at the end drops lock
     * entries whose value names this player as kicker. A sequence in which the leaving player is
     * the victim stays until tickPrankKicks finds the victim offline and clears it.
     */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        TELEPORT_CASTS.remove(player.getUUID());
        TELEPORT_CAST_START_POS.remove(player.getUUID());
        TELEPORT_CAST_START_SNEAK.remove(player.getUUID());
        TELEPORT_CASTS.entrySet().removeIf(entry -> entry.getValue().target().equals(player.getUUID()));
        PrankKickSequence seq = PRANK_KICK_SEQUENCES.get(player.getUUID());
        if (seq != null) {
            PRANK_KICK_PLAYERS.remove(seq.actor());
            PRANK_KICK_PLAYERS.remove(seq.target());
            PRANK_KICK_SEQUENCES.remove(player.getUUID());
        }
        PRANK_KICK_PLAYERS.entrySet().removeIf(e -> e.getValue().equals(player.getUUID()));
    }

    /**
     * Sends the remaining cooldown, in seconds rounded up, so a client that has just joined can
     * show the timer again; nothing is sent once it has expired.
     */
    public static void syncCooldownsTo(ServerPlayer player) {
        int remaining = teleportRemaining(player);
        if (remaining > 0)
            PacketDistributor.sendToPlayer(player, new NeoForgeTeleportStartedPayload(remaining));
    }

    /**
     * Clears every static map so a later server started in the same JVM begins with no casts,
     * locks, cooldowns or daily tokens.
     */
    public static void onServerStopping() {
        TELEPORT_CASTS.clear();
        TELEPORT_CAST_START_POS.clear();
        TELEPORT_CAST_START_SNEAK.clear();
        TELEPORT_COOLDOWN_UNTIL.clear();
        PRANK_COOLDOWN_UNTIL.clear();
        PRANK_KICK_SEQUENCES.clear();
        PRANK_KICK_PLAYERS.clear();
        DAILY_ONCE_ACTIONS.clear();
        COMFORT_CRY_GIVEN.clear();
    }

    /**
     * Returns the set object itself, so storage code reads and refills the very set that
     * markDailyOnceAction checks.
     */
    static Set<String> dailyOnceActionsForStorage() {
        return DAILY_ONCE_ACTIONS;
    }

    /**
     * Returns the live map; anything storage code puts here counts toward the once-per-day
     * comfort-cry check in tryRightClickHeadpat.
     */
    static Map<Long, Set<PairKey.DirectionKey>> comfortCryGivenForStorage() {
        return COMFORT_CRY_GIVEN;
    }

    /**
     * Periodic deep cleanup of infrequently-cleared caches.
     */
    public static void deepCleanup(net.minecraft.server.MinecraftServer server) {
        // Wall-clock time, because the cooldown maps hold epoch milliseconds and not game ticks.
        long now = System.currentTimeMillis();
        // Expired prank & teleport cooldowns that were never re-read
        // (e.g. player skipped interaction after their cooldown ended)
        PRANK_COOLDOWN_UNTIL.entrySet().removeIf(e -> e.getValue() < now);
        TELEPORT_COOLDOWN_UNTIL.entrySet().removeIf(e -> e.getValue() < now);
        // Prune stale DAILY_ONCE_ACTIONS keys whose day prefix is older than
        // (day − 1)
        List<net.minecraft.server.level.ServerPlayer> players = server.getPlayerList().getPlayers();
        // The day is taken from the first online player's level. With nobody online, currentDay is
        // 0, so the day-based pruning below removes only tokens from before day -1 and comfort-cry
        // days below 0, which keeps practically everything. Example: on day 10, daily tokens from
        // day 8 and earlier go, while days 9 and 10 stay.
        long currentDay = players.isEmpty() ? 0 : players.get(0).serverLevel().getDayTime() / 24000L;
        DAILY_ONCE_ACTIONS.removeIf(key -> {
            int idx = key.indexOf(':');
            // A token with no colon, or with one in first place, has no day prefix and is dropped,
            // as is one whose prefix is not a number.
            if (idx <= 0)
                return true;
            try {
                return Long.parseLong(key.substring(0, idx)) < currentDay - 1;
            } catch (NumberFormatException e) {
                return true;
            }
        });
        // COMFORT_CRY_GIVEN is keyed by day — prune entries older than today
        COMFORT_CRY_GIVEN.entrySet().removeIf(e -> e.getKey() < currentDay);
    }

    /**
     * Runs several early exits before any target lookup. An interact first tries emergency link
     * recovery. A place-carry while carrying sets the carried player down. An interact while
     * carrying throws. An interact that stops a current link ends there. Any action while riding
     * another player just dismounts. A prank while carrying stops the carry. After that a target
     * is resolved, range, friendship and level are checked, and the interact or prank branch runs.
     * Other actions fall through without effect.
     */
    public static void handlePlayerAction(ServerPlayer player, NeoForgePlayerActionRequest payload) {
        if (payload.action() == FriendshipActions.REQUEST_INTERACT && FriendshipNeoForgeRuntime.tryEmergencyLinkRecovery(player)) {
            return;
        }
        if (payload.action() == FriendshipActions.REQUEST_PLACE_CARRY && FriendshipNeoForgeRuntime.isCarrying(player.getUUID())) {
            FriendshipNeoForgeRuntime.tryPlaceCarry(player);
            return;
        }
        if (payload.action() == FriendshipActions.REQUEST_INTERACT && FriendshipNeoForgeRuntime.isCarrying(player.getUUID())) {
            if (FriendshipNeoForgeRuntime.tryThrow(player)) {
                broadcastHandAction(player, 3, 0);
            }
            return;
        }
        if (payload.action() == FriendshipActions.REQUEST_INTERACT && FriendshipNeoForgeRuntime.stopLinkFor(player.server, player)) {
            return;
        }
        if (player.isPassenger() && player.getVehicle() instanceof ServerPlayer) {
            player.stopRiding();
            return;
        }
        if (payload.action() == FriendshipActions.REQUEST_PRANK && FriendshipNeoForgeRuntime.isCarrying(player.getUUID())) {
            FriendshipNeoForgeRuntime.stopCarry(player);
            return;
        }
        // When no player target is named, a crouching prank can still pick the nearest carry
        // target if the config allows range grabs. Otherwise the only feedback is a warning when
        // the player is looking at a cooking customer.
        ServerPlayer target = findTarget(player, payload.target());
        if (target == null || target == player) {
            boolean rangeGrab = payload.action() == FriendshipActions.REQUEST_PRANK
                && player.isCrouching()
                && FriendshipNeoForgeConfig.allowCarryRangeGrab();
            if (!rangeGrab) {
                if (payload.action() == FriendshipActions.REQUEST_PRANK && OrderToCookIntegration.isLookingAtCustomer(player)) {
                    FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.prank_failed_customer");
                }
                return;
            }
            target = FriendshipNeoForgeRuntime.findNearestCarryTarget(player);
            if (target == null) {
                return;
            }
        }
        // If the target is riding another player, the action only dismounts the target.
        if (target.isPassenger() && target.getVehicle() instanceof ServerPlayer) {
            target.stopRiding();
            return;
        }
        if (!isNear(player, target)) {
            FriendshipNeoForgeHudHelper.sendHudWarn(player, payload.action() == FriendshipActions.REQUEST_PRANK
                ? "message.friendship.prank_failed_distance"
                : "message.friendship.action_failed");
            return;
        }

        FriendshipPlayerDataFile selfData = load(player);
        FriendshipPlayerDataFile targetData = load(target);
        String selfKey = player.getUUID().toString();
        String targetKey = target.getUUID().toString();
        // Only the actor's own friends list is checked; the target's list is not consulted for
        // these actions.
        if (!selfData.friends.contains(targetKey)) {
            FriendshipNeoForgeHudHelper.sendHudError(player, payload.action() == FriendshipActions.REQUEST_PRANK
                ? "message.friendship.prank_failed_not_friend"
                : "message.friendship.action_failed");
            return;
        }
        // The level comes from the actor's points toward the target and gates carry and prank kick
        // below.
        int level = FriendshipLevels.levelFor(selfData.points.getOrDefault(targetKey, 0));

        if (payload.action() == FriendshipActions.REQUEST_INTERACT) {
            String linkFailureKey = FriendshipNeoForgeRuntime.linkFailureKey(player, target);
            // A null failure key with a refused start still reports the generic failure, so the
            // player always gets a message when no link starts.
            if (linkFailureKey == null && FriendshipNeoForgeRuntime.tryStartLink(player, target)) {
                return;
            }
            FriendshipNeoForgeHudHelper.sendHudError(player, linkFailureKey == null
                ? "message.friendship.action_failed"
                : linkFailureKey);
            return;
        }

        if (payload.action() == FriendshipActions.REQUEST_PRANK) {
            if (BigCryIntegration.isLoaded() && BigCryIntegration.isCrying(target)) {
                FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.prank_failed_crying");
                return;
            }
            // Crouching turns the prank into a carry. It needs the carry level and a free prank
            // cooldown, and the cooldown starts only when the carry succeeds.
            if (player.isCrouching()) {
                if (level < FriendshipUnlocks.CARRY_LEVEL) {
                    FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.prank_failed_carry_level");
                    return;
                }
                long now = System.currentTimeMillis();
                Long cdUntil = PRANK_COOLDOWN_UNTIL.get(player.getUUID());
                if (cdUntil != null && now < cdUntil) {
                    // Rounds up to whole seconds by adding one after integer division. Example:
                    // 2,500 ms left gives 2 + 1 = 3, and exactly 2,000 ms also gives 3.
                    int remainingSec = (int) ((cdUntil - now) / 1000L) + 1;
                    FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.prank_failed_cooldown", remainingSec);
                    return;
                }
                if (FriendshipNeoForgeRuntime.tryCarry(player, target)) {
                    PRANK_COOLDOWN_UNTIL.put(player.getUUID(), now + FriendshipNeoForgeConfig.prankCooldownSeconds() * 1000L);
                    broadcastHandAction(player, 3, 0);
                } else {
                    FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.prank_failed_carry");
                }
                return;
            }
            long now = System.currentTimeMillis();
            Long cdUntil = PRANK_COOLDOWN_UNTIL.get(player.getUUID());
            if (cdUntil != null && now < cdUntil) {
                int remainingSec = (int) ((cdUntil - now) / 1000L) + 1;
                FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.prank_failed_cooldown", remainingSec);
                return;
            }
            // prankKickFailureKey picks the message for the first failing rule; tryPrankKick runs
            // the same checks again before it moves anyone, so a kick starts only when both pass.
            String failureKey = prankKickFailureKey(player, target, level);
            if (failureKey != null || !tryPrankKick(player, target, level)) {
                FriendshipNeoForgeHudHelper.sendHudError(player,
                    failureKey == null ? "message.friendship.prank_failed" : failureKey);
                return;
            }
            // The kick runs every time, but points are granted only the first time per day for
            // this kicker and victim; the victim kicking back is a separate token.
            if (markDailyOnceAction(player, target, ActionType.PRANK_KICK, selfKey, targetKey)) {
                grantPair(player, target, selfData, targetData, selfKey, targetKey, ActionType.PRANK_KICK);
            }
            FriendshipNeoForgeTutorialHelper.markCompleted(player, "tutorial_prank_kick");
            FriendshipNeoForgeAchievementHelper.incrementCounter(player, target,
                cn.dalsatia.friendship.common.AchievementType.PRANK_20, 1);
            FriendshipNeoForgeAchievementHelper.markPranked(target, player);
            // Both sides record the same prank memory, once per partner, on a fresh copy of each
            // file so the points, level-up, tutorial and counter writes above are kept.
            selfData = load(player);
            targetData = load(target);
            // The prank memory is deduplicated by key over the whole list, so each partner
            // receives it at most once, whatever the day.
            long prankDay = dayIndex(player);
            if (addMemoryToDataIfAbsent(selfData, targetKey, prankDay, "memory.friendship.prank")) {
                FriendshipNeoForgeHudHelper.sendHudSpark(player, "message.friendship.new_memory_hud");
            }
            save(player, selfData);
            if (addMemoryToDataIfAbsent(targetData, selfKey, prankDay, "memory.friendship.prank")) {
                FriendshipNeoForgeHudHelper.sendHudSpark(target, "message.friendship.new_memory_hud");
            }
            save(target, targetData);
            broadcastHandAction(player, 3, 0);
            refreshAfterPairAction(player, target);
            return;
        }
    }

    /**
     * With renew-all enabled in the config, every friend's spark is renewed and the player data is
     * refreshed, whatever the payload names. Otherwise the named partner is renewed through the
     * online or the offline path, a self-target is ignored, and an unresolved name reports the
     * generic failure.
     */
    public static void handleRenewSpark(ServerPlayer player, NeoForgeRenewSparkRequest payload) {
        if (FriendshipNeoForgeConfig.renewAllSparksOnClick()) {
            int renewed = renewAllSparks(player);
            if (renewed > 0) {
                FriendshipNeoForgeHudHelper.sendHudSpark(player, "message.friendship.renew_spark_all_success", renewed);
            } else {
                FriendshipNeoForgeHudHelper.sendHudInfo(player, "message.friendship.renew_spark_all_done");
            }
            handlePlayerData(player, new NeoForgePlayerDataRequest());
            return;
        }
        String targetName = payload.target();
        if (targetName == null || targetName.isBlank()) {
            return;
        }

        ServerPlayer target = findTarget(player, targetName);
        if (target == player) {
            return;
        }
        if (target != null) {
            FriendshipNeoForgeRuntime.renewSpark(player, target);
        } else {
            UUID targetUuid = findOfflinePartnerUuid(player, targetName);
            if (targetUuid == null) {
                FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.action_failed");
                return;
            }
            FriendshipNeoForgeRuntime.renewSparkOffline(player, targetUuid, targetName);
        }
    }

    /**
     * Loads every stored file once, only to find display names of offline friends, and returns 0
     * if that load fails. It iterates over a copy of the friends set, skips keys that are not
     * UUIDs and the player's own UUID, and counts only the renewals that report success.
     */
    private static int renewAllSparks(ServerPlayer player) {
        FriendshipPlayerDataFile selfData = load(player);
        Map<UUID, FriendshipPlayerDataFile> allData;
        try {
            allData = FriendshipDataStore.loadAll(worldDataPath(player.getServer()));
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to load friendship data for renew-all", e);
            return 0;
        }
        int renewed = 0;
        for (String friendKey : new HashSet<>(selfData.friends)) {
            UUID targetUuid;
            try {
                targetUuid = UUID.fromString(friendKey);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            if (targetUuid.equals(player.getUUID())) {
                continue;
            }
            ServerPlayer onlineTarget = player.server.getPlayerList().getPlayer(targetUuid);
            boolean success;
            if (onlineTarget != null) {
                success = FriendshipNeoForgeRuntime.renewSpark(player, onlineTarget, false);
            } else {
                // The offline name falls back to the UUID string when the partner has no stored
                // file or a blank stored name.
                FriendshipPlayerDataFile targetData = allData.get(targetUuid);
                String targetName = targetData != null && targetData.playerName != null
                    && !targetData.playerName.isBlank()
                    ? targetData.playerName
                    : targetUuid.toString();
                success = FriendshipNeoForgeRuntime.renewSparkOffline(player, targetUuid, targetName, false);
            }
            if (success) {
                renewed++;
            }
        }
        return renewed;
    }

    /**
     * A BREAK aimed at someone who is not online edits both stored files directly and refreshes
     * only the requester, then the handler returns, because the online path below needs a live
     * target. For an online target, ADD needs at least one point in either direction, no block on
     * either side and no request already sent. CANCEL withdraws the requester's outgoing request
     * and REJECT drops an incoming one. An unknown action returns before anything is saved.
     */
    public static void handleFriendRelation(ServerPlayer player, NeoForgeFriendRelationRequest payload) {
        ServerPlayer target = findTarget(player, payload.target());
        UUID offline = target == null && payload.action() == FriendshipRelationActions.BREAK ? findOfflinePartnerUuid(player, payload.target()) : null;
        if (offline != null) {
            // Breaking with an offline partner edits both stored files, as the Fabric flavour does.
            Path worldPath = player.getServer().getWorldPath(LevelResource.ROOT);
            try {
                FriendshipPlayerDataFile selfData = load(player), other = FriendshipDataStore.load(worldPath, offline);
                removeAllRelationRecords(selfData, other, player.getUUID().toString(), offline.toString());
                save(player, selfData);
                FriendshipDataStore.save(worldPath, offline, other);
            } catch (Exception e) {
                FriendshipNeoForge.LOGGER.warn("Failed to break with offline partner {}", payload.target(), e);
            }
            refreshPlayerData(player);
        }
        if (target == null || target == player) {
            return;
        }

        FriendshipPlayerDataFile selfData = load(player);
        FriendshipPlayerDataFile targetData = load(target);
        String selfKey = player.getUUID().toString();
        String targetKey = target.getUUID().toString();
        // Captured before the change so the first-friend achievement fires only on the transition
        // into a mutual friendship, not on repeated adds.
        boolean wasMutualFriend = selfData.friends.contains(targetKey) && targetData.friends.contains(selfKey);
        if (payload.action() == FriendshipRelationActions.ADD) {
            boolean hasInteraction = selfData.points.getOrDefault(targetKey, 0) >= 1
                || targetData.points.getOrDefault(selfKey, 0) >= 1;
            if (!hasInteraction) {
                FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.request_prerequisite");
                return;
            }
            if (selfData.blockedPlayers.contains(targetKey) || targetData.blockedPlayers.contains(selfKey)) {
                FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.request_blocked");
                return;
            }
            if (selfData.outgoingRequests.contains(targetKey)) {
                FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.request_already_sent");
                return;
            }
            // In-game day index, with 24000 ticks per day, used as the friendSince day and as the
            // day of the first-friend memories.
            long dayIdx = player.serverLevel().getDayTime() / 24000L;
            boolean accepted = addOrAcceptFriend(selfData, targetData, selfKey, targetKey, dayIdx);
            if (accepted) {
                FriendshipNeoForgeHudHelper.sendHudSpark(player, "message.friendship.new_memory_hud");
                FriendshipNeoForgeHudHelper.sendHudSpark(target, "message.friendship.new_memory_hud");
                FriendshipNeoForgeHudHelper.clearHud(player, "message.friendship.friend_request_received");
                FriendshipNeoForgeHudHelper.clearHud(target, "message.friendship.friend_request_received");
            } else {
                FriendshipNeoForgeHudHelper.sendHudFriendRequest(target, "message.friendship.friend_request_received",
                    player.getName().getString());
            }
        } else if (payload.action() == FriendshipRelationActions.BREAK) {
            removeAllRelationRecords(selfData, targetData, selfKey, targetKey);
        } else if (payload.action() == FriendshipRelationActions.CANCEL) {
            selfData.outgoingRequests.remove(targetKey);
            targetData.incomingRequests.remove(selfKey);
            FriendshipNeoForgeHudHelper.clearHud(target, "message.friendship.friend_request_received");
        } else if (payload.action() == FriendshipRelationActions.REJECT) {
            selfData.incomingRequests.remove(targetKey);
            targetData.outgoingRequests.remove(selfKey);
            FriendshipNeoForgeHudHelper.clearHud(player, "message.friendship.friend_request_received");
        } else {
            return;
        }
        // Both files are saved even for actions that changed only one side, so the pair is written
        // as one step.
        save(player, selfData);
        save(target, targetData);
        boolean isMutualFriend = selfData.friends.contains(targetKey) && targetData.friends.contains(selfKey);
        if (!wasMutualFriend && isMutualFriend) {
            FriendshipNeoForgeAchievementHelper.checkFirstFriend(player, target);
            FriendshipNeoForgeAchievementHelper.checkFirstFriend(target, player);
        }
        // Both players get fresh status, events and player data, so either side's open panel shows
        // the new relation.
        refreshPairStatus(player, target);
        refreshPairStatus(target, player);
        handlePairEvents(player, new NeoForgePairEventsRequest(target.getGameProfile().getName()));
        handlePairEvents(target, new NeoForgePairEventsRequest(player.getGameProfile().getName()));
        refreshPlayerData(player);
        refreshPlayerData(target);
    }

    /**
     * A load failure is logged and a new empty file is returned, so callers never need to handle
     * null.
     */
    private static FriendshipPlayerDataFile load(ServerPlayer player) {
        try {
            Path worldPath = player.getServer().getWorldPath(LevelResource.ROOT);
            return FriendshipDataStore.load(worldPath, player.getUUID());
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.error("Failed to load friendship data for {}", player.getGameProfile().getName(), e);
            return new FriendshipPlayerDataFile();
        }
    }

    /**
     * Save errors are logged and swallowed; the caller carries on as if the save succeeded.
     */
    private static void save(ServerPlayer player, FriendshipPlayerDataFile data) {
        try {
            FriendshipDataStore.save(player.getServer().getWorldPath(LevelResource.ROOT), player.getUUID(), data);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.error("Failed to save friendship data for {}", player.getGameProfile().getName(), e);
        }
    }

    private static void refreshPlayerData(ServerPlayer player) {
        handlePlayerData(player, new NeoForgePlayerDataRequest());
    }

    /**
     * Re-sends status by game-profile name, which findTarget resolves through the player list by
     * name when the string is not a UUID.
     */
    public static void refreshPairStatus(ServerPlayer viewer, ServerPlayer target) {
        handlePairStatus(viewer, new NeoForgePairStatusRequest(target.getGameProfile().getName()));
    }

    /**
     * Refreshes pair status and events in both directions but not the full player-data list;
     * callers that change relations refresh that themselves.
     */
    private static void refreshAfterPairAction(ServerPlayer player, ServerPlayer target) {
        refreshPairStatus(player, target);
        refreshPairStatus(target, player);
        handlePairEvents(player, new NeoForgePairEventsRequest(target.getGameProfile().getName()));
        handlePairEvents(target, new NeoForgePairEventsRequest(player.getGameProfile().getName()));
    }

    /**
     * Returns true when the pair ends up mutual friends and false when only a request was
     * recorded. An existing mutual friendship returns true with no changes. A pending request from
     * the other side, stored in either file, is accepted. Example: A adds B, so A's outgoing and
     * B's incoming lists gain the other key and the result is false. When B then adds A, B's
     * incoming list holds A, so all four request entries are cleared, both become friends with
     * friendSince set to today, and the result is true.
     */
    private static boolean addOrAcceptFriend(
        FriendshipPlayerDataFile selfData,
        FriendshipPlayerDataFile targetData,
        String selfKey,
        String targetKey,
        long dayIndex
    ) {
        if (selfData.friends.contains(targetKey) && targetData.friends.contains(selfKey)) {
            return true;
        }
        if (selfData.incomingRequests.contains(targetKey) || targetData.outgoingRequests.contains(selfKey)) {
            selfData.incomingRequests.remove(targetKey);
            selfData.outgoingRequests.remove(targetKey);
            targetData.incomingRequests.remove(selfKey);
            targetData.outgoingRequests.remove(selfKey);
            selfData.friends.add(targetKey);
            targetData.friends.add(selfKey);
            selfData.friendSince.put(targetKey, dayIndex);
            targetData.friendSince.put(selfKey, dayIndex);
            // Reset any pending time milestones for the NEW friendship.
            selfData.completedTimeMilestones.removeIf(v -> v.startsWith(targetKey + ":"));
            targetData.completedTimeMilestones.removeIf(v -> v.startsWith(selfKey + ":"));
            // First-time friendship memory
            addMemoryToData(selfData, targetKey, dayIndex, "memory.friendship.first_friend");
            addMemoryToData(targetData, selfKey, dayIndex, "memory.friendship.first_friend");
            return true;
        }
        selfData.outgoingRequests.add(targetKey);
        targetData.incomingRequests.add(selfKey);
        return false;
    }

    /**
     * Appends without checking for an existing entry, so calling it twice stores two records; the
     * day index is narrowed to int for the record.
     */
    private static void addMemoryToData(FriendshipPlayerDataFile data, String partnerKey, long dayIndex, String memoryKey) {
        data.memories.computeIfAbsent(partnerKey, k -> new ArrayList<>())
            .add(new FriendshipPlayerDataFile.EventRecord((int) dayIndex, memoryKey));
    }

    /**
     * Matches on the memory key alone, ignoring the day, and returns true only when a record was
     * actually added; callers use that result to decide whether to show the new-memory HUD.
     */
    private static boolean addMemoryToDataIfAbsent(FriendshipPlayerDataFile data, String partnerKey, long dayIndex, String memoryKey) {
        List<FriendshipPlayerDataFile.EventRecord> memories = data.memories.computeIfAbsent(partnerKey, k -> new ArrayList<>());
        if (memories.stream().anyMatch(memory -> memoryKey.equals(memory.key()))) {
            return false;
        }
        memories.add(new FriendshipPlayerDataFile.EventRecord((int) dayIndex, memoryKey));
        return true;
    }

    /**
     * Clears friendship and pending requests in both files; points, events, memories, friendSince
     * and blocks are left as they are.
     */
    private static void removeAllRelationRecords(
        FriendshipPlayerDataFile selfData,
        FriendshipPlayerDataFile targetData,
        String selfKey,
        String targetKey
    ) {
        selfData.friends.remove(targetKey);
        selfData.outgoingRequests.remove(targetKey);
        selfData.incomingRequests.remove(targetKey);
        targetData.friends.remove(selfKey);
        targetData.outgoingRequests.remove(selfKey);
        targetData.incomingRequests.remove(selfKey);
    }

    /**
     * Returns false with no effect unless the players are within the configured range, the target
     * is in the actor's friends list, the actor's level reaches the head-pat level and the players
     * are within three blocks. Points come once per day per directed pair, while the animation,
     * effects, tutorial and counter run on every pat. Patting a crying target also grants two
     * comfort points, once per day per directed pair, and stops a passive cry.
     */
    public static boolean tryRightClickHeadpat(ServerPlayer player, ServerPlayer target) {
        FriendshipPlayerDataFile selfData = load(player);
        FriendshipPlayerDataFile targetData = load(target);
        String selfKey = player.getUUID().toString();
        String targetKey = target.getUUID().toString();
        int level = FriendshipLevels.levelFor(selfData.points.getOrDefault(targetKey, 0));
        if (isNear(player, target) && selfData.friends.contains(targetKey) && level >= FriendshipUnlocks.HEADPAT_LEVEL && closeNear(player, target, CLOSE_DISTANCE_HEADPAT)) {
            grantPairOncePerDay(player, target, selfData, targetData, selfKey, targetKey, ActionType.HEADPAT);
            broadcastHandAction(player, 0, 0);
            // The pat animation is broadcast for 13 ticks.
            broadcastNamedActionAnimation(player.serverLevel(), player.getUUID(), "animation.friendship_pat", 13);
            try {
                spawnPatParticles(player.serverLevel(), target);
                player.serverLevel().playSound(null, target.blockPosition(), SoundEvents.CAT_AMBIENT, SoundSource.PLAYERS, 1.0F, 1.0F);
            } catch (Exception ignored) {
            }
            FriendshipNeoForgeTutorialHelper.markCompleted(player, "tutorial_headpat");
            FriendshipNeoForgeAchievementHelper.incrementCounter(player, target,
                cn.dalsatia.friendship.common.AchievementType.HEADPAT_50, 1);
            if (BigCryIntegration.isLoaded() && BigCryIntegration.isCrying(target)) {
                long day = dayIndex(player);
                // putIfAbsent followed by get keeps one shared set per day even when two pats race
                // on the same day; add then returns true only for the first comfort of this
                // directed pair.
                COMFORT_CRY_GIVEN.putIfAbsent(day, ConcurrentHashMap.newKeySet());
                if (COMFORT_CRY_GIVEN.get(day).add(new PairKey.DirectionKey(player.getUUID(), target.getUUID()))) {
                    // Files are reloaded here because grantPairOncePerDay may just have saved new
                    // points and memories, and reusing the earlier copies would overwrite them.
                    grantPairBulk(player, target, load(player), load(target), selfKey, targetKey, 2, ActionType.COMFORT_CRY);
                }
                if (BigCryIntegration.isPassiveCry(target)) {
                    BigCryIntegration.stopCry(target);
                }
            }
            refreshAfterPairAction(player, target);
            return true;
        }
        return false;
    }

    /**
     * Spawns three particles around the target's head. Each uses a random angle, a radius between
     * 0.25 and 0.56 blocks, a height 1.2 to 2.1 blocks above the feet and one of three registered
     * particle types picked at random.
     */
    private static void spawnPatParticles(ServerLevel level, ServerPlayer target) {
        for (int i = 0; i < 3; i++) {
            double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0D);
            double radius = ThreadLocalRandom.current().nextDouble(0.25D, 0.56D);
            double x = target.getX() + Math.cos(angle) * radius;
            double y = target.getY() + ThreadLocalRandom.current().nextDouble(1.2D, 2.1D);
            double z = target.getZ() + Math.sin(angle) * radius;
            SimpleParticleType particle = switch (ThreadLocalRandom.current().nextInt(3)) {
                case 0 -> FriendshipNeoForgeRegistries.FRIENDSHIP_GREENHART.get();
                case 1 -> FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD.get();
                default -> FriendshipNeoForgeRegistries.FRIENDSHIP_WARMLIGHT.get();
            };
            level.sendParticles(particle, x, y, z, 1, 0.02D, 0.03D, 0.02D, 0.004D);
        }
    }

    /**
     * Checks only range, not friendship or level, and returns false only when the players are too
     * far apart. The particle burst appears only on the first gift of the day for this directed
     * pair; the sound, tutorial mark, counter and refresh happen on every call.
     */
    public static boolean tryGiveFlower(ServerPlayer player, ServerPlayer target) {
        FriendshipPlayerDataFile selfData = load(player);
        FriendshipPlayerDataFile targetData = load(target);
        String selfKey = player.getUUID().toString();
        String targetKey = target.getUUID().toString();
        if (!isNear(player, target)) {
            return false;
        }
        boolean first = grantPairOncePerDay(player, target, selfData, targetData, selfKey, targetKey, ActionType.GIVE_FLOWER);
        try {
            if (first) {
                player.serverLevel().sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD.get(), target.getX(), target.getY() + 1.4D, target.getZ(), 12, 0.5D, 0.5D, 0.5D, 0.03D);
            }
            player.serverLevel().playSound(null, target.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.7F, 1.4F);
        } catch (Exception ignored) {
        }
        FriendshipNeoForgeTutorialHelper.markCompleted(player, "tutorial_give_flower");
        FriendshipNeoForgeAchievementHelper.incrementCounter(player, target,
            cn.dalsatia.friendship.common.AchievementType.GIVE_FLOWER_30, 1);
        refreshAfterPairAction(player, target);
        return true;
    }

    /**
     * Returns true only when this was the first such action today for the directed pair, in which
     * case grantPair was called.
     */
    private static boolean grantPairOncePerDay(
        ServerPlayer player,
        ServerPlayer target,
        FriendshipPlayerDataFile selfData,
        FriendshipPlayerDataFile targetData,
        String selfKey,
        String targetKey,
        ActionType action
    ) {
        if (markDailyOnceAction(player, target, action, selfKey, targetKey)) {
            grantPair(player, target, selfData, targetData, selfKey, targetKey, action);
            return true;
        }
        return false;
    }

    /**
     * The token is "day:ACTION:actorUuid:targetUuid", and Set.add returns true only the first time
     * a token is stored. Example: the first head pat on day 12 stores "12:HEADPAT:a:b" and returns
     * true; a second pat that day returns false, while b patting a uses its own token.
     */
    private static boolean markDailyOnceAction(ServerPlayer player, ServerPlayer target, ActionType action, String selfKey, String targetKey) {
        long day = dayIndex(player);
        String key = day + ":" + action.name() + ":" + selfKey + ":" + targetKey;
        return DAILY_ONCE_ACTIONS.add(key);
    }

    /**
     * Adds one point on each side, but only after addDailyPoints accepts one more point for the
     * actor against the daily pair cap. The daily-once token is already recorded by then, so a
     * refused point still uses up that day's slot. The first-interaction memory is written to both
     * files when the actor had zero points before, without looking at the target's count. Both
     * files are saved before level-ups are checked.
     */
    private static void grantPair(
        ServerPlayer player,
        ServerPlayer target,
        FriendshipPlayerDataFile selfData,
        FriendshipPlayerDataFile targetData,
        String selfKey,
        String targetKey,
        ActionType action
    ) {
        int playerPrevPoints = selfData.points.getOrDefault(targetKey, 0);
        int targetPrevPoints = targetData.points.getOrDefault(selfKey, 0);
        int playerPrevLevel = FriendshipLevels.levelFor(playerPrevPoints);
        int targetPrevLevel = FriendshipLevels.levelFor(targetPrevPoints);
        if (!FriendshipNeoForgeRuntime.addDailyPoints(player, targetKey, 1)) {
            return;
        }
        addPoint(player, selfData, targetKey, action, true);
        addPoint(target, targetData, selfKey, action, false);
        if (playerPrevPoints == 0 && action != null) {
            long fiDay = dayIndex(player);
            addMemoryToData(selfData, targetKey, fiDay, "memory.friendship.first_interact");
            addMemoryToData(targetData, selfKey, fiDay, "memory.friendship.first_interact");
            FriendshipNeoForgeHudHelper.sendHudSpark(player, "message.friendship.new_memory_hud");
            FriendshipNeoForgeHudHelper.sendHudSpark(target, "message.friendship.new_memory_hud");
        }
        save(player, selfData);
        save(target, targetData);
        spawnFriendshipParticles(player.serverLevel(), player, target);

        int playerNewLevel = FriendshipLevels.levelFor(selfData.points.getOrDefault(targetKey, 0));
        int targetNewLevel = FriendshipLevels.levelFor(targetData.points.getOrDefault(selfKey, 0));
        // At most one level-up is announced per grant; the actor's side wins, and the target's
        // side is announced only when the actor did not level.
        if (playerNewLevel > playerPrevLevel) {
            handleLevelUp(player, target, playerNewLevel);
        } else if (targetNewLevel > targetPrevLevel) {
            handleLevelUp(target, player, targetNewLevel);
        }
    }

    /**
     * Works like grantPair but with several points at once. A non-positive amount returns before
     * the daily cap is touched, and the cap must accept the whole amount or nothing is granted.
     * Each side's event record carries the amount as a suffix, for example a key ending ":2" for
     * two comfort points.
     */
    private static void grantPairBulk(
        ServerPlayer player,
        ServerPlayer target,
        FriendshipPlayerDataFile selfData,
        FriendshipPlayerDataFile targetData,
        String selfKey,
        String targetKey,
        int points,
        ActionType action
    ) {
        if (points <= 0 || !FriendshipNeoForgeRuntime.addDailyPoints(player, targetKey, points)) {
            return;
        }
        int playerPrevPoints = selfData.points.getOrDefault(targetKey, 0);
        int targetPrevPoints = targetData.points.getOrDefault(selfKey, 0);
        int playerPrevLevel = FriendshipLevels.levelFor(playerPrevPoints);
        int targetPrevLevel = FriendshipLevels.levelFor(targetPrevPoints);
        addBulkPoint(player, selfData, targetKey, action, true, points);
        addBulkPoint(target, targetData, selfKey, action, false, points);
        if (playerPrevPoints == 0 && action != null) {
            long fiDay = dayIndex(player);
            addMemoryToData(selfData, targetKey, fiDay, "memory.friendship.first_interact");
            addMemoryToData(targetData, selfKey, fiDay, "memory.friendship.first_interact");
            FriendshipNeoForgeHudHelper.sendHudSpark(player, "message.friendship.new_memory_hud");
            FriendshipNeoForgeHudHelper.sendHudSpark(target, "message.friendship.new_memory_hud");
        }
        save(player, selfData);
        save(target, targetData);
        spawnFriendshipParticles(player.serverLevel(), player, target);

        int playerNewLevel = FriendshipLevels.levelFor(selfData.points.getOrDefault(targetKey, 0));
        int targetNewLevel = FriendshipLevels.levelFor(targetData.points.getOrDefault(selfKey, 0));
        if (playerNewLevel > playerPrevLevel) {
            handleLevelUp(player, target, playerNewLevel);
        } else if (targetNewLevel > targetPrevLevel) {
            handleLevelUp(target, player, targetNewLevel);
        }
    }

    /**
     * Shows the two names in a random order in the server-wide broadcast and on the plaque, so
     * neither player is always listed first. From the memorial level up, both players get a copy
     * of a memorial item whose block-entity data holds both names, both UUIDs, the level and the
     * friendship length in days. Each memory write below reloads and saves one file at a time, so
     * it keeps the points already saved by the grant.
     */
    static void handleLevelUp(ServerPlayer leveled, ServerPlayer partner, int newLevel) {
        boolean swap = ThreadLocalRandom.current().nextBoolean();
        String n1 = swap ? partner.getGameProfile().getName() : leveled.getGameProfile().getName();
        String n2 = swap ? leveled.getGameProfile().getName() : partner.getGameProfile().getName();
        String relKey = FriendshipLevels.name(newLevel);
        String rel = Component.translatable(relKey).getString();
        int rgb = FriendshipLevels.color(newLevel);
        // Masking with 0xFFFFFF keeps the low 24 RGB bits and drops any alpha byte, for example
        // 0xFF33AA55 becomes 0x33AA55.
        MutableComponent relT = Component.translatable(relKey).withStyle(s -> s.withColor(rgb & 0xFFFFFF));
        leveled.server.getPlayerList().broadcastSystemMessage(Component.translatable("message.friendship.level_up_broadcast", n1, n2, relT), false);
        FriendshipNeoForgeHudHelper.sendHudSpark(leveled, "message.friendship.level_up_hud", partner.getName().getString(), rel);
        FriendshipNeoForgeHudHelper.sendHudSpark(partner, "message.friendship.level_up_hud", leveled.getName().getString(), rel);
        if (newLevel >= FriendshipUnlocks.FRIENDSHIP_MEMORIAL_LEVEL) {
            ItemStack plaque = new ItemStack(FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL_ITEM.get());
            CompoundTag beData = new CompoundTag();
            beData.putString("p1n", n1); beData.putString("p2n", n2);
            beData.putString("p1u", swap ? partner.getUUID().toString() : leveled.getUUID().toString());
            beData.putString("p2u", swap ? leveled.getUUID().toString() : partner.getUUID().toString());
            beData.putInt("lvl", newLevel);
            // daysSince returns 0 when the leveled player's file does not list the partner as a
            // friend, and the max raises that to 1 so the plaque never shows zero days.
            beData.putInt("days", Math.max(1, daysSince(leveled, load(leveled), partner.getUUID().toString())));
            beData.putString("id", "friendship:friendship_memorial");
            plaque.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA, net.minecraft.world.item.component.CustomData.of(beData));
            // Each player gets a separate copy, so the two inventories do not share one stack
            // object.
            leveled.getInventory().add(plaque.copy());
            partner.getInventory().add(plaque.copy());
        }
        try {
            ServerLevel world = leveled.serverLevel();
            spawnLevelUpParticles(world, leveled);
            spawnLevelUpParticles(world, partner);
        } catch (Exception ignored) {}
        try {
            leveled.serverLevel().playSound(null, leveled.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.4F);
            partner.serverLevel().playSound(null, partner.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.4F);
        } catch (Exception ignored) {}

        long lvlDay = leveled.serverLevel().getDayTime() / 24000L;
        String lvlLeveledKey = leveled.getUUID().toString();
        String lvlPartnerKey = partner.getUUID().toString();
        // A level_up memory is appended on every level-up without deduplication, so each level
        // reached adds one record per side.
        try {
            FriendshipPlayerDataFile lvlLData = load(leveled);
            lvlLData.memories.computeIfAbsent(lvlPartnerKey, k -> new ArrayList<>())
                .add(new FriendshipPlayerDataFile.EventRecord((int) lvlDay, "memory.friendship.level_up"));
            save(leveled, lvlLData);
            FriendshipPlayerDataFile lvlPData = load(partner);
            lvlPData.memories.computeIfAbsent(lvlLeveledKey, k -> new ArrayList<>())
                .add(new FriendshipPlayerDataFile.EventRecord((int) lvlDay, "memory.friendship.level_up"));
            save(partner, lvlPData);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to record level-up memory", e);
        }
        // From level 6 upwards, each level-up also appends a max_level memory to both files and
        // shows the new-memory HUD.
        if (newLevel >= 6) {
            try {
                // leveled's entry about partner → max_level
                FriendshipPlayerDataFile maxLData = load(leveled);
                maxLData.memories.computeIfAbsent(lvlPartnerKey, k -> new ArrayList<>())
                    .add(new FriendshipPlayerDataFile.EventRecord((int) lvlDay, "memory.friendship.max_level"));
                save(leveled, maxLData);
                // partner's entry about leveled → max_level
                FriendshipPlayerDataFile maxPData = load(partner);
                maxPData.memories.computeIfAbsent(lvlLeveledKey, k -> new ArrayList<>())
                    .add(new FriendshipPlayerDataFile.EventRecord((int) lvlDay, "memory.friendship.max_level"));
                save(partner, maxPData);
                FriendshipNeoForgeHudHelper.sendHudSpark(leveled, "message.friendship.new_memory_hud");
                FriendshipNeoForgeHudHelper.sendHudSpark(partner, "message.friendship.new_memory_hud");
            } catch (Exception e) {
                FriendshipNeoForge.LOGGER.warn("Failed to record max-level memory", e);
            }
        }
        FriendshipNeoForgeAchievementHelper.checkLevelUp(leveled, partner, newLevel);
    }

    /**
     * Sets firstAcqDay the first time this partner gets a point. The newest event goes to index 0
     * and the list is cut from the end down to the configured maximum. Example: with a limit of 20
     * and 20 stored events, the new one makes 21 and the oldest is dropped. The list is copied
     * first, then stored back with put.
     */
    private static void addPoint(ServerPlayer owner, FriendshipPlayerDataFile data, String partnerKey, ActionType action, boolean isActor) {
        int previous = data.points.getOrDefault(partnerKey, 0);
        if (previous == 0) {
            data.firstAcqDay.put(partnerKey, dayIndex(owner));
        }
        data.points.put(partnerKey, previous + 1);
        List<FriendshipPlayerDataFile.EventRecord> events = new ArrayList<>(data.events.getOrDefault(partnerKey, List.of()));
        events.add(0, new FriendshipPlayerDataFile.EventRecord(
            (int) dayIndex(owner),
            cn.dalsatia.friendship.common.FriendshipEventKeys.forAction(action, isActor)
        ));
        while (events.size() > FriendshipNeoForgeConfig.maxRecentEvents()) {
            events.remove(events.size() - 1);
        }
        data.events.put(partnerKey, events);
    }

    /**
     * Same bookkeeping as addPoint, except the point total grows by the given amount and the event
     * key is suffixed with ":" and that amount.
     */
    private static void addBulkPoint(ServerPlayer owner, FriendshipPlayerDataFile data, String partnerKey, ActionType action, boolean isActor, int points) {
        int previous = data.points.getOrDefault(partnerKey, 0);
        if (previous == 0) {
            data.firstAcqDay.put(partnerKey, dayIndex(owner));
        }
        data.points.put(partnerKey, previous + points);
        List<FriendshipPlayerDataFile.EventRecord> events = new ArrayList<>(data.events.getOrDefault(partnerKey, List.of()));
        events.add(0, new FriendshipPlayerDataFile.EventRecord(
            (int) dayIndex(owner),
            cn.dalsatia.friendship.common.FriendshipEventKeys.forAction(action, isActor) + ":" + points
        ));
        while (events.size() > FriendshipNeoForgeConfig.maxRecentEvents()) {
            events.remove(events.size() - 1);
        }
        data.events.put(partnerKey, events);
    }

    /**
     * The rules are checked in a fixed order and the first failure decides the message: prank
     * disabled, either player busy (kick lock, carry or link), level too low, wrong facing,
     * cooldown. The facing test takes the dot product of the unit look vector and the unit vector
     * toward the target and needs at least 0.5, meaning within 60 degrees in 3D. A target straight
     * ahead gives 1.0 and one directly to the side gives 0.0, which fails.
     */
    private static String prankKickFailureKey(ServerPlayer player, ServerPlayer target, int level) {
        if (!FriendshipNeoForgeConfig.allowPrank()) {
            return "message.friendship.prank_failed_disabled";
        }
        if (isPrankKickLocked(player.getUUID())
            || isPrankKickLocked(target.getUUID())
            || FriendshipNeoForgeRuntime.isCarryParticipant(player.getUUID())
            || FriendshipNeoForgeRuntime.isCarryParticipant(target.getUUID())
            || FriendshipNeoForgeRuntime.isLinkParticipant(player.getUUID())
            || FriendshipNeoForgeRuntime.isLinkParticipant(target.getUUID())) {
            return "message.friendship.prank_failed_busy";
        }
        if (level < FriendshipUnlocks.PRANK_KICK_LEVEL) {
            return "message.friendship.prank_failed_level";
        }
        Vec3 look = player.getLookAngle();
        Vec3 toTarget = target.position().subtract(player.position()).normalize();
        if (look.dot(toTarget) < 0.5D) {
            return "message.friendship.prank_failed_direction";
        }
        long now = System.currentTimeMillis();
        Long until = PRANK_COOLDOWN_UNTIL.get(player.getUUID());
        if (until != null && now < until) {
            return "message.friendship.prank_failed_cooldown";
        }
        return null;
    }

    /**
     * Snaps the actor in place to face the flattened direction toward the target and moves the
     * target one block ahead of the actor at the actor's height, facing the same way. It then
     * stores the sequence, locks both players, broadcasts the kick animations, starts the prank
     * cooldown and sends HUD notices lasting the whole sequence. tickPrankKicks drives everything
     * after this.
     */
    private static boolean tryPrankKick(ServerPlayer player, ServerPlayer target, int level) {
        if (prankKickFailureKey(player, target, level) != null) {
            return false;
        }
        long now = System.currentTimeMillis();

        Vec3 delta = target.position().subtract(player.position());
        // A squared length below 1.0E-4 means the players are less than 0.01 blocks apart, so the
        // look direction is used instead.
        if (delta.lengthSqr() < 1.0E-4D) {
            delta = player.getLookAngle();
        }
        // The vertical component is dropped so the kick always travels horizontally; a target
        // directly above or below falls back to the flattened look vector.
        Vec3 dir = new Vec3(delta.x, 0.0D, delta.z);
        if (dir.lengthSqr() < 1.0E-4D) {
            Vec3 lookDir = player.getLookAngle();
            dir = new Vec3(lookDir.x, 0.0D, lookDir.z);
        }
        dir = dir.normalize();

        Vec3 actorPos = player.position();
        Vec3 targetStartPos = actorPos.add(dir.scale(PRANK_KICK_DISTANCE));
        float actorYaw = yawFromDirection(dir);
        float targetYaw = actorYaw;

        player.teleportTo(player.serverLevel(), actorPos.x, actorPos.y, actorPos.z, actorYaw, player.getXRot());
        target.teleportTo(target.serverLevel(), targetStartPos.x, targetStartPos.y, targetStartPos.z, targetYaw, target.getXRot());
        clearVelocity(player);
        clearVelocity(target);
        PrankKickSequence sequence = new PrankKickSequence(
            player.getUUID(),
            target.getUUID(),
            actorPos,
            targetStartPos,
            dir,
            actorYaw,
            targetYaw,
            0,
            false
        );
        PRANK_KICK_SEQUENCES.put(player.getUUID(), sequence);
        PRANK_KICK_PLAYERS.put(player.getUUID(), player.getUUID());
        PRANK_KICK_PLAYERS.put(target.getUUID(), player.getUUID());
        broadcastNamedActionAnimation(player.serverLevel(), player.getUUID(), "animation.friendship_slick", PRANK_KICK_SEQUENCE_END_TICKS);
        // Sent to every player in the actor's level, marking the victim with action code -2 for
        // the same duration as the kicker's animation.
        NeoForgeSingleActionAnimationPayload bLockPayload = new NeoForgeSingleActionAnimationPayload(
            target.getUUID(), -2, PRANK_KICK_SEQUENCE_END_TICKS);
        for (ServerPlayer viewer : player.serverLevel().players()) {
            PacketDistributor.sendToPlayer(viewer, bLockPayload);
        }
        PRANK_COOLDOWN_UNTIL.put(player.getUUID(), now + FriendshipNeoForgeConfig.prankCooldownSeconds() * 1000L);
        FriendshipNeoForgeHudHelper.sendHud(player, "message.friendship.prank_kick_actor", NeoForgeHudMessagePayload.TONE_WARN, PRANK_KICK_SEQUENCE_END_TICKS, target.getName().getString());
        FriendshipNeoForgeHudHelper.sendHud(target, "message.friendship.prank_kick_target", NeoForgeHudMessagePayload.TONE_WARN, PRANK_KICK_SEQUENCE_END_TICKS, player.getName().getString());
        return true;
    }

    /**
     * Compares squared distances to avoid a square root; positions are exact, not block-rounded.
     */
    private static boolean closeNear(ServerPlayer a, ServerPlayer b, double maxDist) {
        return a.position().distanceToSqr(b.position()) <= maxDist * maxDist;
    }

    /**
     * Rounds up to whole seconds, so 1 ms left reports 1 and 1,500 ms reports 2. An expired
     * deadline is removed with the two-argument remove, which only deletes the entry if it still
     * holds the value read, so a newer deadline written in between is kept.
     */
    private static int teleportRemaining(ServerPlayer player) {
        Long until = TELEPORT_COOLDOWN_UNTIL.get(player.getUUID());
        if (until == null) {
            return 0;
        }
        long remaining = until - System.currentTimeMillis();
        if (remaining <= 0L) {
            TELEPORT_COOLDOWN_UNTIL.remove(player.getUUID(), until);
            return 0;
        }
        return (int) Math.ceil(remaining / 1000.0D);
    }

    /**
     * Iterates over a snapshot so entries can be removed or replaced inside the loop. A cast is
     * dropped silently when the caster or target is offline, the caster is on cooldown or the
     * skill is switched off. The interrupt setting decides how the cast can be broken: 0 by
     * sneaking, 1 by leaving the starting block, any other value not at all. Example: a fresh cast
     * at 60 shows the cast bar every call, particles at 55, 50 and so on, the out animation at 40,
     * and teleports when the counter reaches 0.
     */
    public static void tickTeleportCasts(MinecraftServer server) {
        for (Map.Entry<UUID, TeleportCast> entry : new ArrayList<>(TELEPORT_CASTS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                TELEPORT_CASTS.remove(entry.getKey());
                TELEPORT_CAST_START_POS.remove(entry.getKey());
                TELEPORT_CAST_START_SNEAK.remove(entry.getKey());
                continue;
            }
            TeleportCast cast = entry.getValue();
            ServerPlayer target = server.getPlayerList().getPlayer(cast.target());
            FriendshipPlayerDataFile data = load(player);
            if (target == null || teleportRemaining(player) > 0 || !skillOn(data, "teleport")) {
                TELEPORT_CASTS.remove(entry.getKey());
                TELEPORT_CAST_START_POS.remove(entry.getKey());
                TELEPORT_CAST_START_SNEAK.remove(entry.getKey());
                continue;
            }
            boolean interrupted = false;
            // 0 = interrupt on sneak, 1 = interrupt on movement
            int interruptSetting = FriendshipNeoForgePlayerSettings.get(player, SETTING_INTERRUPT, 0);
            if (interruptSetting == 0) {
                // A cast started while sneaking is not broken by that held key. Releasing it
                // clears the flag, so pressing sneak again later does interrupt.
                boolean startSneak = TELEPORT_CAST_START_SNEAK.getOrDefault(player.getUUID(), false);
                if (player.isShiftKeyDown()) {
                    if (!startSneak) interrupted = true;
                } else {
                    if (startSneak) TELEPORT_CAST_START_SNEAK.put(player.getUUID(), false);
                }
            } else if (interruptSetting == 1) {
                BlockPos startPos = TELEPORT_CAST_START_POS.get(player.getUUID());
                if (startPos != null && !startPos.equals(player.blockPosition())) interrupted = true;
            }
            if (interrupted) {
                TELEPORT_CASTS.remove(entry.getKey());
                TELEPORT_CAST_START_POS.remove(entry.getKey());
                TELEPORT_CAST_START_SNEAK.remove(entry.getKey());
                FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.teleport_interrupted");
                continue;
            }
            int next = cast.ticksLeft() - 1;
            sendTeleportCastBar(player, next);
            // Particles appear every fifth tick and on the last two ticks, so the effect builds up
            // right before the teleport.
            if (next % 5 == 0 || next <= 1) {
                spawnTeleportCastParticles(player);
            }
            if (next == TELEPORT_OUT_ANIMATION_TICKS) {
                broadcastNamedActionAnimation(player.serverLevel(), player.getUUID(), TELEPORT_OUT_ANIMATION, TELEPORT_OUT_ANIMATION_TICKS);
            }
            if (next <= 0) {
                TELEPORT_CASTS.remove(entry.getKey());
                TELEPORT_CAST_START_POS.remove(entry.getKey());
                TELEPORT_CAST_START_SNEAK.remove(entry.getKey());
                String targetKey = target.getUUID().toString();
                int level = FriendshipLevels.levelFor(data.points.getOrDefault(targetKey, 0));
                // Friendship and level are checked again at completion, and a failure ends the
                // cast without any message.
                if (!data.friends.contains(targetKey) || level < FriendshipUnlocks.TELEPORT_LEVEL) {
                    continue;
                }
                completeTeleport(player, target);
                continue;
            }
            // Stores a new record with one tick less; the ticks-left value is never changed in
            // place.
            TELEPORT_CASTS.put(entry.getKey(), new TeleportCast(cast.target(), next));
        }
    }

    /**
     * Puts one head particle two blocks above each player; failures are logged so the points grant
     * that called it is not aborted.
     */
    private static void spawnFriendshipParticles(ServerLevel world, ServerPlayer a, ServerPlayer b) {
        try {
            world.sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD.get(), a.getX(), a.getY() + 2.0D, a.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            world.sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD.get(), b.getX(), b.getY() + 2.0D, b.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to spawn friendship particles", e);
        }
    }

    /**
     * Three bursts of registered particles around the player at different heights; errors are
     * logged and ignored.
     */
    private static void spawnLevelUpParticles(ServerLevel world, ServerPlayer target) {
        try {
            world.sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_GREENHART.get(), target.getX(), target.getY() + 1.35D, target.getZ(), 9, 0.45D, 0.55D, 0.45D, 0.018D);
            world.sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_WARMLIGHT.get(), target.getX(), target.getY() + 1.15D, target.getZ(), 10, 0.6D, 0.48D, 0.6D, 0.012D);
            world.sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD.get(), target.getX(), target.getY() + 2.0D, target.getZ(), 4, 0.2D, 0.18D, 0.2D, 0.01D);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to spawn level up particles", e);
        }
    }

    /**
     * A friend qualifies when online, not the caster, listed in the caster's friends and at or
     * above the teleport level by the caster's points. The nearest qualifier in the caster's own
     * level wins, by squared block distance, with the first one found kept on a tie. Only when
     * none share the level is one qualifier from another level picked at random.
     */
    private static ServerPlayer findTeleportTarget(ServerPlayer player, FriendshipPlayerDataFile data) {
        ServerPlayer sameLevelNearest = null;
        List<ServerPlayer> otherLevelQualified = new ArrayList<>();
        double best = Double.MAX_VALUE;
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            if (other == player) {
                continue;
            }
            String otherKey = other.getUUID().toString();
            if (!data.friends.contains(otherKey)) {
                continue;
            }
            int level = FriendshipLevels.levelFor(data.points.getOrDefault(otherKey, 0));
            if (level < FriendshipUnlocks.TELEPORT_LEVEL) {
                continue;
            }
            if (player.level() == other.level()) {
                double distance = player.blockPosition().distSqr(other.blockPosition());
                if (distance < best) {
                    best = distance;
                    sameLevelNearest = other;
                }
            } else {
                otherLevelQualified.add(other);
            }
        }
        if (sameLevelNearest != null) return sameLevelNearest;
        if (otherLevelQualified.isEmpty()) return null;
        return otherLevelQualified.get(ThreadLocalRandom.current().nextInt(otherLevelQualified.size()));
    }

    /**
     * Accepts the named player only if they are online, not the caster, in the caster's friends
     * list and at the teleport level; otherwise it returns null.
     */
    private static ServerPlayer findNamedTeleportTarget(ServerPlayer player, FriendshipPlayerDataFile data, String targetName) {
        ServerPlayer target = findTarget(player, targetName);
        if (target == null || target == player) {
            return null;
        }
        String targetKey = target.getUUID().toString();
        int level = FriendshipLevels.levelFor(data.points.getOrDefault(targetKey, 0));
        return data.friends.contains(targetKey) && level >= FriendshipUnlocks.TELEPORT_LEVEL ? target : null;
    }

    /**
     * Moves the caster to the target's exact position and facing, including across levels. The
     * arrival animation is broadcast in the caster's level as it is after the move. The cooldown
     * begins here, on completion, not when the cast starts, and the client gets the full cooldown
     * length in seconds.
     */
    private static void completeTeleport(ServerPlayer player, ServerPlayer target) {
        player.teleportTo(target.serverLevel(), target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
        broadcastNamedActionAnimation(player.serverLevel(), player.getUUID(), TELEPORT_IN_ANIMATION, TELEPORT_IN_ANIMATION_TICKS);
        spawnTeleportArrivalParticles(target);
        TELEPORT_COOLDOWN_UNTIL.put(player.getUUID(), System.currentTimeMillis() + FriendshipNeoForgeConfig.teleportCooldownSeconds() * 1000L);
        PacketDistributor.sendToPlayer(player, new NeoForgeTeleportStartedPayload(FriendshipNeoForgeConfig.teleportCooldownSeconds()));
        FriendshipNeoForgeHudHelper.sendHudTeleport(player, "message.friendship.teleport_done", target.getName().getString());
        FriendshipNeoForgeHudHelper.sendHudTeleport(target, "message.friendship.teleport_arrived", player.getName().getString());
        FriendshipNeoForgeTutorialHelper.markCompleted(player, "tutorial_teleport");
        refreshPairStatus(player, target);
    }

    private static void spawnTeleportCastParticles(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0D, player.getZ(), 16, 0.45D, 0.8D, 0.45D, 0.08D);
        level.sendParticles(ParticleTypes.WITCH, player.getX(), player.getY() + 1.0D, player.getZ(), 6, 0.35D, 0.65D, 0.35D, 0.02D);
    }

    private static void spawnTeleportArrivalParticles(ServerPlayer target) {
        ServerLevel level = target.serverLevel();
        level.sendParticles(ParticleTypes.PORTAL, target.getX(), target.getY() + 1.0D, target.getZ(), 36, 0.7D, 1.0D, 0.7D, 0.12D);
        level.sendParticles(ParticleTypes.WITCH, target.getX(), target.getY() + 1.0D, target.getZ(), 12, 0.55D, 0.85D, 0.55D, 0.04D);
    }

    /**
     * Draws a ten-character bar where ">" marks progress: filled = (60 - ticksLeft) * 10 / 60 in
     * integer maths. Example: 60 ticks left gives 0, 30 gives 5, 1 gives 9 and 0 gives a full bar.
     * Each message lasts 14 ticks, so the bar stays visible between updates.
     */
    private static void sendTeleportCastBar(ServerPlayer player, int ticksLeft) {
        int total = 10;
        int filled = Math.max(0, Math.min(total, (TELEPORT_CAST_TICKS - ticksLeft) * total / TELEPORT_CAST_TICKS));
        StringBuilder bar = new StringBuilder(total);
        for (int i = 0; i < total; i++) {
            bar.append(i < filled ? '>' : '-');
        }
        FriendshipNeoForgeHudHelper.sendHud(player, "message.friendship.teleport_cast", NeoForgeHudMessagePayload.TONE_TELEPORT, 14, bar.toString());
    }

    /**
     * Advances each sequence by one step and cancels it when either player is offline or the two
     * are in different levels. At step 30 the victim's kicked animation and impact effects start
     * once. The actor is held in place up to step 40, the victim is placed every step until the
     * end, and at step 70 the locks are released.
     */
    public static void tickPrankKicks(net.minecraft.server.MinecraftServer server) {
        if (server == null) return;
        for (Map.Entry<UUID, PrankKickSequence> entry : new ArrayList<>(PRANK_KICK_SEQUENCES.entrySet())) {
            PrankKickSequence sequence = entry.getValue();
            ServerPlayer actor = server.getPlayerList().getPlayer(sequence.actor());
            ServerPlayer target = server.getPlayerList().getPlayer(sequence.target());
            if (actor == null || target == null || actor.serverLevel() != target.serverLevel()) {
                clearPrankKickSequence(entry.getKey(), sequence);
                continue;
            }

            int nextTick = sequence.ticks() + 1;
            boolean kickedStarted = sequence.kickedStarted();
            if (!kickedStarted && nextTick >= PRANK_KICK_IMPACT_TICK) {
                kickedStarted = true;
                broadcastNamedActionAnimation(actor.serverLevel(), target.getUUID(), "animation.friendship_kicked", PRANK_KICK_TOTAL_TICKS);
                spawnPrankKickImpactEffects(actor.serverLevel(), target);
            }

            if (nextTick <= PRANK_KICK_TOTAL_TICKS) {
                lockPrankActor(actor, sequence, nextTick);
            }
            movePrankTarget(target, sequence, nextTick, kickedStarted);

            if (nextTick >= PRANK_KICK_SEQUENCE_END_TICKS) {
                finishPrankKickSequence(entry.getKey(), sequence, target);
                continue;
            }

            // The record is replaced with the advanced counter and impact flag; a finished or
            // cancelled sequence is not written back.
            PRANK_KICK_SEQUENCES.put(entry.getKey(), new PrankKickSequence(
                sequence.actor(),
                sequence.target(),
                sequence.actorPos(),
                sequence.targetStartPos(),
                sequence.direction(),
                sequence.actorYaw(),
                sequence.targetYaw(),
                nextTick,
                kickedStarted
            ));
        }
    }

    /**
     * Snaps the actor back to the recorded position and yaw every step while keeping the current
     * pitch, then zeroes the motion so nothing built up carries over.
     */
    private static void lockPrankActor(ServerPlayer actor, PrankKickSequence sequence, int tick) {
        float yaw = sequence.actorYaw();
        actor.teleportTo(actor.serverLevel(), sequence.actorPos().x, sequence.actorPos().y, sequence.actorPos().z, yaw, actor.getXRot());
        clearVelocity(actor);
    }

    private static void movePrankTarget(ServerPlayer target, PrankKickSequence sequence, int tick, boolean kickedStarted) {
        Vec3 pos = sequence.targetStartPos();
        if (kickedStarted) {
            // Progress runs from 0 at step 30 to 1 at step 70, and the smoothstep curve 3p² − 2p³
            // eases the slide in and out. Example: step 40 gives p = 0.25, eased 0.156, so about
            // 0.23 blocks; step 50 gives p = 0.5 and 0.75 blocks; step 70 gives the full 1.5
            // blocks.
            double progress = Math.min(1.0D, Math.max(0.0D, (tick - PRANK_KICK_IMPACT_TICK) / (double) PRANK_KICK_TOTAL_TICKS));
            double eased = progress * progress * (3.0D - 2.0D * progress);
            pos = pos.add(sequence.direction().scale(PRANK_KICK_TRAVEL_BLOCKS * eased));
        }
        target.teleportTo(target.serverLevel(), pos.x, pos.y, pos.z, sequence.targetYaw(), target.getXRot());
        clearVelocity(target);
    }

    /**
     * Zeroes the victim's motion one last time before the locks are lifted, so the victim does not
     * keep moving once released.
     */
    private static void finishPrankKickSequence(UUID actorId, PrankKickSequence sequence, ServerPlayer target) {
        clearVelocity(target);
        clearPrankKickSequence(actorId, sequence);
    }

    private static void spawnPrankKickImpactEffects(ServerLevel world, ServerPlayer target) {
        world.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.0F, 0.9F);
        try {
            world.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 0.75D, target.getZ(), 14, 0.28D, 0.22D, 0.28D, 0.035D);
            world.sendParticles(ParticleTypes.POOF, target.getX(), target.getY() + 0.85D, target.getZ(), 8, 0.22D, 0.18D, 0.22D, 0.02D);
        } catch (Exception ignored) {}
    }

    /**
     * Removes the sequence and both lock entries, so either player can take part in carry, link or
     * another kick straight away.
     */
    private static void clearPrankKickSequence(UUID actorId, PrankKickSequence sequence) {
        PRANK_KICK_SEQUENCES.remove(actorId);
        PRANK_KICK_PLAYERS.remove(sequence.actor());
        PRANK_KICK_PLAYERS.remove(sequence.target());
    }

    /* package-private */ static boolean isPrankKickLocked(UUID playerId) {
        // True for both the kicker and the victim for as long as a sequence holds them.
        return PRANK_KICK_PLAYERS.containsKey(playerId);
    }

    /**
     * hurtMarked is set so the zeroed motion is sent to the client rather than only changed on the
     * server.
     */
    private static void clearVelocity(ServerPlayer player) {
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
    }

    /**
     * Uses Minecraft's yaw convention, where 0 degrees faces +Z. Example: (0, 0, 1) gives 0, (−1,
     * 0, 0) gives 90 and (1, 0, 0) gives −90.
     */
    private static float yawFromDirection(Vec3 direction) {
        return (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
    }

    /**
     * Sent to every player in the actor's level, the actor included, so the actor's own client
     * plays the same hand action.
     */
    private static void broadcastHandAction(ServerPlayer actor, int action, int hand) {
        for (ServerPlayer viewer : actor.serverLevel().players()) {
            PacketDistributor.sendToPlayer(viewer, new NeoForgeHandActionPayload(actor.getUUID(), action, hand));
        }
    }

    private static void broadcastActionAnimation(ServerPlayer actor, ServerPlayer target, int action, int durationTicks) {
        for (ServerPlayer viewer : actor.serverLevel().players()) {
            PacketDistributor.sendToPlayer(viewer, new NeoForgeActionAnimationPayload(actor.getUUID(), target.getUUID(), action, durationTicks));
        }
    }

    /**
     * The payload is built once and the same object is sent to every player in the given level.
     */
    private static void broadcastNamedActionAnimation(ServerLevel level, UUID playerUuid, String animationName, int durationTicks) {
        NeoForgeNamedActionAnimationPayload payload = new NeoForgeNamedActionAnimationPayload(playerUuid, animationName, durationTicks);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, payload);
        }
    }

    private static Path worldDataPath(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT);
    }

    /**
     * Tries the string as a UUID first and falls back to an exact name lookup, so a client may
     * send either form; a blank or null string gives null.
     */
    private static ServerPlayer findTarget(ServerPlayer player, String targetName) {
        if (targetName == null || targetName.isBlank()) {
            return null;
        }
        try {
            ServerPlayer byId = player.server.getPlayerList().getPlayer(UUID.fromString(targetName));
            if (byId != null) {
                return byId;
            }
        } catch (IllegalArgumentException ignored) {
        }
        return player.server.getPlayerList().getPlayerByName(targetName);
    }

    private static String partnerKey(ServerPlayer target) {
        return target == null ? "" : target.getUUID().toString();
    }

    private static int relationState(FriendshipPlayerDataFile data, String partnerKey, ServerPlayer target) {
        if (target == null || partnerKey.isBlank()) {
            return 0;
        }
        return relationState(data, partnerKey);
    }

    /**
     * Friendship wins over pending requests: 3 means friend, 1 an outgoing request, 2 an incoming
     * request and 0 none or a blank key.
     */
    private static int relationState(FriendshipPlayerDataFile data, String partnerKey) {
        if (partnerKey == null || partnerKey.isBlank()) {
            return 0;
        }
        if (data.friends.contains(partnerKey)) {
            return 3;
        }
        if (data.outgoingRequests.contains(partnerKey)) {
            return 1;
        }
        if (data.incomingRequests.contains(partnerKey)) {
            return 2;
        }
        return 0;
    }

    /**
     * A string that parses as a UUID is returned as is, without checking that a stored file
     * exists. Otherwise every stored file is loaded and the first whose stored name matches,
     * ignoring case, is returned in the map's iteration order. Load errors are logged at debug
     * level and give null.
     */
    private static UUID findOfflinePartnerUuid(ServerPlayer player, String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(name);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            for (Map.Entry<UUID, FriendshipPlayerDataFile> entry : FriendshipDataStore.loadAll(worldDataPath(player.getServer())).entrySet()) {
                String storedName = entry.getValue().playerName;
                if (storedName != null && storedName.equalsIgnoreCase(name)) {
                    return entry.getKey();
                }
            }
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.debug("Failed to look up offline friendship partner {}", name, e);
        }
        return null;
    }

    /**
     * Builds the partner list from four sources: anyone the player has points with, friends,
     * outgoing and incoming requests, plus online players within the configured range even with no
     * relation. Stored files give names and last-seen times for offline partners, and the player's
     * own entry is replaced by the copy passed in. Malformed keys are skipped and the player is
     * left out of the result.
     */
    private static List<NeoForgePlayerDataPayload.PartnerItem> partnerSnapshots(ServerPlayer player, FriendshipPlayerDataFile selfData) {
        Map<UUID, FriendshipPlayerDataFile> all = new HashMap<>();
        try {
            all.putAll(FriendshipDataStore.loadAll(worldDataPath(player.getServer())));
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.debug("Failed to load friendship partner snapshots", e);
        }
        all.put(player.getUUID(), selfData);

        Set<UUID> partnerIds = new HashSet<>();
        collectPartnerIds(selfData.points.keySet(), partnerIds);
        collectPartnerIds(selfData.friends, partnerIds);
        collectPartnerIds(selfData.outgoingRequests, partnerIds);
        collectPartnerIds(selfData.incomingRequests, partnerIds);
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            if (other != player && isNearbyForPanel(player, other)) {
                partnerIds.add(other.getUUID());
            }
        }

        Map<UUID, ServerPlayer> online = new HashMap<>();
        for (ServerPlayer onlinePlayer : player.server.getPlayerList().getPlayers()) {
            online.put(onlinePlayer.getUUID(), onlinePlayer);
        }
        long now = System.currentTimeMillis();
        List<NeoForgePlayerDataPayload.PartnerItem> out = new ArrayList<>();
        for (UUID id : partnerIds) {
            if (id.equals(player.getUUID())) {
                continue;
            }
            ServerPlayer onlinePlayer = online.get(id);
            FriendshipPlayerDataFile saved = all.get(id);
            String name = onlinePlayer != null
                ? onlinePlayer.getGameProfile().getName()
                : saved != null && saved.playerName != null && !saved.playerName.isBlank()
                    ? saved.playerName
                    : id.toString();
            long offlineSeconds;
            if (onlinePlayer != null) {
                offlineSeconds = 0L;
            } else {
                long lastSeen = saved != null ? saved.lastSeenMs : 0L;
                // An offline partner with no recorded last-seen time gets -1 as an unknown marker.
                // Otherwise the whole seconds are clamped at zero; for example, last seen 90,500
                // ms ago gives 90.
                offlineSeconds = lastSeen > 0L ? Math.max(0L, (now - lastSeen) / 1000L) : -1L;
            }
            int relation = relationState(selfData, id.toString());
            boolean afk = onlinePlayer != null && !FriendshipNeoForgeRuntime.notAfk(onlinePlayer);
            int total = selfData.points.getOrDefault(id.toString(), 0);
            out.add(new NeoForgePlayerDataPayload.PartnerItem(name, id, onlinePlayer != null, offlineSeconds, relation, afk, total));
        }
        // Online partners come first, ordered by the player's points toward them from high to low.
        // Offline partners follow, ordered by relation state from high to low (friend 3, incoming
        // 2, outgoing 1, none 0), then by name ignoring case. Online partners with equal points
        // keep the set's iteration order, because the list sort is stable.
        out.sort((a, b) -> {
            if (a.online() != b.online()) {
                return Boolean.compare(b.online(), a.online());
            }
            if (a.online()) {
                return Integer.compare(b.total(), a.total());
            }
            if (a.relationState() != b.relationState()) {
                return Integer.compare(b.relationState(), a.relationState());
            }
            return String.CASE_INSENSITIVE_ORDER.compare(a.name(), b.name());
        });
        return out;
    }

    /**
     * Same test as isNear: same level and squared block distance within the configured limit.
     */
    private static boolean isNearbyForPanel(ServerPlayer player, ServerPlayer other) {
        if (player.level() != other.level()) {
            return false;
        }
        double distance = FriendshipNeoForgeConfig.distanceLimit();
        return player.blockPosition().distSqr(other.blockPosition()) <= distance * distance;
    }

    /**
     * Strings that are not valid UUIDs are skipped silently, so malformed keys in a file never
     * break the partner list.
     */
    private static void collectPartnerIds(Iterable<String> rawIds, Set<UUID> out) {
        for (String raw : rawIds) {
            try {
                out.add(UUID.fromString(raw));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Both players must be in the same level. Integer block positions are compared by squared
     * distance against the configured limit squared. Example: with a limit of 8, blocks 6 apart on
     * X and 6 on Z give 72, which is over 64, so the players are not near.
     */
    private static boolean isNear(ServerPlayer player, ServerPlayer target) {
        if (player.level() != target.level()) {
            return false;
        }
        double distance = FriendshipNeoForgeConfig.distanceLimit();
        return player.blockPosition().distSqr(target.blockPosition()) <= distance * distance;
    }

    /**
     * A skill missing from the file counts as on, which matches the defaults below.
     */
    private static boolean skillOn(FriendshipPlayerDataFile data, String id) {
        return data.skills.getOrDefault(id, true);
    }

    /**
     * Only missing switches are added; a skill the player turned off stays off.
     */
    private static void ensureSkillDefaults(FriendshipPlayerDataFile data) {
        data.skills.putIfAbsent("nodamage", true);
        data.skills.putIfAbsent("teleport", true);
        data.skills.putIfAbsent("revive", true);
        data.skills.putIfAbsent("carry", true);
        data.skills.putIfAbsent("link", true);
    }

    /**
     * Returns 0 for non-friends and at least 1 for friends. A friend without friendSince gets a
     * recovered start day from the memories and first-acquaintance day, and the time milestones
     * already reached by then are marked completed so they do not fire again. The file is saved on
     * that path, so a status request can write to disk.
     */
    private static int daysSince(ServerPlayer player, FriendshipPlayerDataFile data, String partnerKey) {
        long day = player.serverLevel().getDayTime() / 24000L;
        if (!data.friends.contains(partnerKey)) {
            return 0;
        }
        Long first = data.friendSince.get(partnerKey);
        if (first == null) {
            // Recover a missing friendSince from memories and the first-acquaintance
            // day, then mark milestones that are already reached as completed.
            first = cn.dalsatia.friendship.common.FriendshipTimeMilestones.recoverFriendSince(
                null, null,
                data.memories.get(partnerKey), null,
                data.firstAcqDay.get(partnerKey), null,
                day);
            data.friendSince.put(partnerKey, first);
            int migratedDays = cn.dalsatia.friendship.common.FriendshipTimeMilestones.elapsedDays(day, first);
            for (int threshold : cn.dalsatia.friendship.common.FriendshipTimeMilestones.reachedBy(migratedDays)) {
                data.completedTimeMilestones.add(cn.dalsatia.friendship.common.FriendshipTimeMilestones.completionKey(partnerKey, threshold));
            }
            save(player, data);
        }
        return Math.max(1, cn.dalsatia.friendship.common.FriendshipTimeMilestones.elapsedDays(day, first));
    }

    /**
     * One in-game day is 24000 ticks of level day time, for example 50,000 ticks give day 2; this
     * index is used for every day-based token, memory and event.
     */
    private static long dayIndex(ServerPlayer player) {
        return player.serverLevel().getDayTime() / 24000L;
    }
}
