/*
 * Runs the server side of a friendship system on NeoForge. Each server tick it samples every
 * online player's block position, sleep flag and health. Once per configured interval it runs
 * passive companion growth, carry upkeep, link sessions, tutorials, daily recaps and cache
 * pruning, then saves the daily counters. All runtime state sits in static concurrent maps keyed
 * by player UUID or by pair strings. Each player's friendship file is read from disk by load and
 * written back by save at each use instead of being kept in memory. Carry and link keep forward
 * and reverse maps that start and stop paths update together. Clients learn of changes from state
 * payloads sent to the players of a level.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.common.AchievementType;
import cn.dalsatia.friendship.common.FriendshipCompanionTexts;
import cn.dalsatia.friendship.common.FriendshipConfigDefaults;
import cn.dalsatia.friendship.common.FriendshipDataStore;
import cn.dalsatia.friendship.common.FriendshipLevels;
import cn.dalsatia.friendship.common.FriendshipPlayerDataFile;
import cn.dalsatia.friendship.common.FriendshipTimeMilestones;
import cn.dalsatia.friendship.common.FriendshipUnlocks;
import cn.dalsatia.friendship.core.PairKey;
import cn.dalsatia.friendship.neoforge.network.NeoForgeActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeCarryStatePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkControlPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkStatePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeNamedActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairEventsRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairStatusRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeReviveStartedPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class FriendshipNeoForgeRuntime {
    /**
     * Only handed out through carryHeight(); nothing in this class places the passenger using it.
     */
    private static final double CARRY_HEIGHT = 4.0;
    /**
     * Counts server ticks since the last passive pass. onServerTick resets it to 0 once it reaches
     * passiveCheckIntervalTicks, so the heavier work runs once per interval. With an interval of
     * 20, ticks 1 to 19 return early and the 20th runs the pass.
     */
    private static final AtomicInteger TICK_COUNTER = new AtomicInteger();
    /**
     * Launch velocity of a thrown passenger plus how many more ticks to apply it.
     * tickPendingThrowVelocity re-applies it each server tick. Starting a carry, placing a
     * passenger or stopping a carry drops the entry.
     */
    private static final Map<UUID, PendingThrowVelocity> PENDING_THROW_VELOCITY = new ConcurrentHashMap<>();
    /**
     * Incremented once at the end of every tickPassiveGrowth call, so aura particles appear on
     * every fourth passive pass. Every pair in the same pass shares that decision.
     */
    private static int AURA_TICK = 0;

    /**
     * Guards the one-time lazy load of daily storage on the first server tick. onServerStopping
     * resets it to false, so the next server start in the same process loads the storage again.
     */
    private static boolean DAILY_STATE_LOADED = false;
    /**
     * Points granted per unordered pair per in-game day, keyed by dailyKey as "day:first:second"
     * and compared against dailyCapPerPair. checkDailyStreaks removes keys whose day is more than
     * two days old.
     */
    private static final Map<String, Integer> DAILY_POINTS = new ConcurrentHashMap<>();
    /**
     * For each directed pair (actor toward target), the day index of the actor's last renew spark.
     * This limits each direction to one renew per in-game day, independent of the other direction.
     */
    private static final Map<PairKey.DirectionKey, Long> LAST_RENEW_DAY = new ConcurrentHashMap<>();

    /**
     * Block position each player had on the previous tick; updateMovement compares against it to
     * notice movement.
     */
    private static final Map<UUID, BlockPos> LAST_POS = new ConcurrentHashMap<>();
    /**
     * Wall-clock time at which each player's block position last changed. active() reads it for
     * the AFK test.
     */
    private static final Map<UUID, Long> LAST_MOVE_MS = new ConcurrentHashMap<>();
    /**
     * Wall-clock time of the last revive, stamped on both the victim and the partner.
     * reviveRecentlyActive reads it with a 10 second window.
     */
    private static final Map<UUID, Long> REVIVE_LAST_MS = new ConcurrentHashMap<>();
    /**
     * Wall-clock end of each victim's revive cooldown. Expired entries are dropped lazily by
     * syncCooldownsTo and by performDeepCleanup.
     */
    private static final Map<UUID, Long> REVIVE_COOLDOWN_UNTIL = new ConcurrentHashMap<>();
    /**
     * Per player, per partner, the number of passive passes the pair has spent near each other
     * with at least one of them active. The count is stored only under the player who comes first
     * in the server player list at the time, and grows by one per pass.
     */
    private static final Map<UUID, Map<UUID, Integer>> COMPANION_SECONDS = new ConcurrentHashMap<>();
    /**
     * Index into the configured companion milestone array of the last milestone announced for the
     * pair. A missing entry is read as -1, meaning none yet.
     */
    private static final Map<UUID, Map<UUID, Integer>> LAST_MILESTONE = new ConcurrentHashMap<>();
    /**
     * In-game day index of the last daily recap. -1 means unset, so the first checkDailyStreaks
     * call only records the current day.
     */
    private static long LAST_RECAP_DAY = -1L;

    /**
     * Carrier to passenger. Together with PASSENGER_CARRIER it forms a two-way index that carry
     * start and stop paths keep in step.
     */
    private static final Map<UUID, UUID> CARRIER_PASSENGER = new ConcurrentHashMap<>();
    /**
     * Passenger to carrier, the reverse of CARRIER_PASSENGER. tickCarry also prunes it after each
     * sweep.
     */
    private static final Map<UUID, UUID> PASSENGER_CARRIER = new ConcurrentHashMap<>();
    /**
     * Carrier's block position on the previous carry check, used to add up the blocks travelled
     * while carrying.
     */
    private static final Map<UUID, BlockPos> LAST_CARRY_POS = new ConcurrentHashMap<>();
    /**
     * Active link sessions keyed by controller. The session record also holds the snapshot needed
     * to undo the link.
     */
    private static final Map<UUID, LinkSession> LINK_BY_CONTROLLER = new ConcurrentHashMap<>();
    /**
     * Reverse index from target to controller. It lets either participant find the session and
     * backs stillValid of the shared inventory view.
     */
    private static final Map<UUID, UUID> LINK_CONTROLLER_BY_TARGET = new ConcurrentHashMap<>();
    /**
     * Target tickCount at which the controller's last attack fired, used to pace held-attack
     * repeats.
     */
    private static final Map<UUID, Integer> LINK_LAST_ATTACK_TICK = new ConcurrentHashMap<>();
    /**
     * Target tickCount at which the controller's last use fired, used to pace held-use repeats.
     */
    private static final Map<UUID, Integer> LINK_LAST_USE_TICK = new ConcurrentHashMap<>();
    /**
     * A held attack fires again only after at least this many target ticks since the last one.
     */
    private static final int LINK_HELD_ATTACK_INTERVAL_TICKS = 4;
    /**
     * A held use continues only after at least this many target ticks since the last one.
     */
    private static final int LINK_HELD_USE_INTERVAL_TICKS = 4;

    /**
     * Wall-clock time a counted pair was first found apart, keyed by the order-independent
     * pairKey. The entry is consumed when the pair is counted again. Deep cleanup drops stamps
     * older than 20 minutes.
     */
    private static final Map<String, Long> LAST_SEPARATED_TS = new ConcurrentHashMap<>();
    /**
     * 10 minutes in milliseconds (10 × 60 × 1000 = 600000). A reunion message is sent only after a
     * longer separation than this.
     */
    private static final long REUNION_THRESHOLD_MS = 10 * 60 * 1000L;

    /**
     * Sleeping flag from the previous tick, so sleep start and wake can be detected as
     * transitions.
     */
    private static final Map<UUID, Boolean> LAST_SLEEPING = new ConcurrentHashMap<>();
    /**
     * Per in-game day, the players who started sleeping that day. It is saved and loaded with
     * daily storage.
     */
    private static final Map<Long, Set<UUID>> SLEPT_PLAYERS = new ConcurrentHashMap<>();
    /**
     * Per in-game day, the players who woke that day. onWake pairs a waking player with others
     * already in this set.
     */
    private static final Map<Long, Set<UUID>> WOKE_PLAYERS = new ConcurrentHashMap<>();
    /**
     * Per in-game day, the pairKeys that already received the sleep bonus, so each pair gets it at
     * most once per day.
     */
    private static final Map<Long, Set<String>> SLEEP_BONUS_GIVEN = new ConcurrentHashMap<>();

    /**
     * Health seen on the previous tick. updatePlayerHealth compares against it to detect a drop.
     */
    private static final Map<UUID, Float> LAST_HP = new ConcurrentHashMap<>();

    /**
     * Counts passive passes, not ticks. A deep cleanup runs when it reaches 6000.
     */
    private static final AtomicInteger DEEP_CLEANUP_COUNTER = new AtomicInteger(0);

    /**
     * All state and behaviour are static, so instances are never created.
     */
    private FriendshipNeoForgeRuntime() {}

    // Snapshot of both players' state taken when a link starts, used to restore them afterwards.
    private record LinkSession(
        UUID controller,
        UUID target,
        GameType originalGameMode,
        double controllerMaxHealth,
        double targetMaxHealth,
        float controllerHealth,
        float targetHealth,
        CompoundTag savedInventory,
        boolean sharedHealth
    ) {
    }

    /**
     * A throw launch to re-apply: the velocity vector and how many more server ticks to apply it.
     */
    private record PendingThrowVelocity(Vec3 velocity, int ticksLeft) {
    }

    /**
     * Order matters here. The file is updated and saved before the payload handlers run, so any
     * load they do sees the refreshed name, last-seen time and default skills. A link backup left
     * by a session that never ended is restored before link states are synced, so the client first
     * receives the ended state and then the list of active links.
     */
    public static void onPlayerLoggedIn(ServerPlayer player) {
        FriendshipPlayerDataFile data = load(player);
        data.playerName = player.getGameProfile().getName();
        data.lastSeenMs = System.currentTimeMillis();
        // putIfAbsent only fills in missing skills, so a skill the player switched off stays off
        // across logins.
        data.skills.putIfAbsent("nodamage", true);
        data.skills.putIfAbsent("teleport", true);
        data.skills.putIfAbsent("revive", true);
        data.skills.putIfAbsent("carry", true);
        data.skills.putIfAbsent("link", true);
        save(player, data);
        FriendshipNeoForgeTutorialHelper.load(player);
        FriendshipNeoForgePayloadHandlers.handlePlayerData(player, new NeoForgePlayerDataRequest());
        // Sends the cooldowns held by the payload handlers. The next call sends this class's
        // revive cooldown.
        FriendshipNeoForgePayloadHandlers.syncCooldownsTo(player);
        syncCooldownsTo(player);
        // Restores anything only when a backup file exists, which means a link session on this
        // player never reached stopLinkSession.
        restoreLinkInventoryOnJoin(player);
        syncCarryStatesTo(player);
        syncLinkStatesTo(player);
    }

    /**
     * Saves the last-seen data, ends any carry or link the player takes part in on either side,
     * then forgets per-player tracking. COMPANION_SECONDS and LAST_MILESTONE lose only the maps
     * stored under this player. Counts other players keep for this player remain.
     */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        UUID playerId = player.getUUID();
        FriendshipPlayerDataFile data = load(player);
        data.playerName = player.getGameProfile().getName();
        data.lastSeenMs = System.currentTimeMillis();
        save(player, data);
        stopCarryFor(player.server, playerId);
        // Finds the session whether the leaving player is its controller or, through the reverse
        // map, its target.
        LinkSession session = LINK_BY_CONTROLLER.get(playerId);
        if (session == null) {
            UUID controllerId = LINK_CONTROLLER_BY_TARGET.get(playerId);
            if (controllerId != null) {
                session = LINK_BY_CONTROLLER.get(controllerId);
            }
        }
        if (session != null) {
            // The leaving player is passed in because they may already be missing from the player
            // list, and they still need their inventory, health and game mode restored.
            stopLinkSession(player.server, session, player);
        }
        LAST_POS.remove(playerId);
        LAST_MOVE_MS.remove(playerId);
        LAST_HP.remove(playerId);
        REVIVE_LAST_MS.remove(playerId);
        PENDING_THROW_VELOCITY.remove(playerId);
        COMPANION_SECONDS.remove(playerId);
        LAST_MILESTONE.remove(playerId);
        LAST_SLEEPING.remove(playerId);
    }

    /**
     * Links and carries end first, while players can still be reached, so inventories, game modes
     * and riding are undone. Daily storage is saved next. Only then is every map cleared and every
     * counter reset, so a later server start in the same process begins empty and reloads storage.
     */
    public static void onServerStopping(MinecraftServer server) {
        // Loops over a copy because stopLinkSession removes entries from LINK_BY_CONTROLLER.
        for (LinkSession session : new ArrayList<>(LINK_BY_CONTROLLER.values())) {
            stopLinkSession(server, session);
        }
        // Loops over a copy because stopCarryFor removes entries from CARRIER_PASSENGER.
        for (UUID carrierId : new ArrayList<>(CARRIER_PASSENGER.keySet())) {
            stopCarryFor(server, carrierId);
        }
        // Written before the clears below; after them the maps would be empty.
        FriendshipNeoForgeDailyStorage.save(server, DAILY_POINTS, LAST_RENEW_DAY,
                FriendshipNeoForgePayloadHandlers.dailyOnceActionsForStorage(),
                FriendshipNeoForgePayloadHandlers.comfortCryGivenForStorage(),
                SLEPT_PLAYERS, WOKE_PLAYERS, SLEEP_BONUS_GIVEN, LAST_RECAP_DAY);
        CARRIER_PASSENGER.clear();
        PASSENGER_CARRIER.clear();
        LAST_CARRY_POS.clear();
        PENDING_THROW_VELOCITY.clear();
        LINK_BY_CONTROLLER.clear();
        LINK_CONTROLLER_BY_TARGET.clear();
        COMPANION_SECONDS.clear();
        LAST_MILESTONE.clear();
        DAILY_POINTS.clear();
        LAST_RENEW_DAY.clear();
        LAST_POS.clear();
        LAST_MOVE_MS.clear();
        REVIVE_LAST_MS.clear();
        REVIVE_COOLDOWN_UNTIL.clear();
        LAST_SEPARATED_TS.clear();
        LAST_SLEEPING.clear();
        SLEPT_PLAYERS.clear();
        WOKE_PLAYERS.clear();
        SLEEP_BONUS_GIVEN.clear();
        LAST_HP.clear();
        AURA_TICK = 0;
        LAST_RECAP_DAY = -1L;
        DAILY_STATE_LOADED = false;
        TICK_COUNTER.set(0);
        DEEP_CLEANUP_COUNTER.set(0);
    }

    /**
     * The movement, sleep and health sampling runs on every tick so AFK timing, sleep transitions
     * and health drops are not missed. The pending throw launch is applied every tick too.
     * Everything after the interval gate runs only once per passiveCheckIntervalTicks.
     */
    public static void onServerTick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            updateMovement(player, now);
            updatePlayerSleepState(player);
            updatePlayerHealth(player);
        }
        if (!DAILY_STATE_LOADED) {
            DAILY_STATE_LOADED = true;
            // A one-element array lets the storage loader write back the recap day, since a long
            // is passed by value.
            long[] recapOut = {LAST_RECAP_DAY};
            FriendshipNeoForgeDailyStorage.load(server, DAILY_POINTS, LAST_RENEW_DAY,
                    FriendshipNeoForgePayloadHandlers.dailyOnceActionsForStorage(),
                    FriendshipNeoForgePayloadHandlers.comfortCryGivenForStorage(),
                    SLEPT_PLAYERS, WOKE_PLAYERS, SLEEP_BONUS_GIVEN,
                    recapOut);
            LAST_RECAP_DAY = recapOut[0];
        }
        tickPendingThrowVelocity(server);
        int intervalTicks = FriendshipNeoForgeConfig.passiveCheckIntervalTicks();
        // With an interval of 20 the counter reaches 20 on the 20th tick. That tick runs the pass
        // and sets the counter back to 0.
        if (TICK_COUNTER.incrementAndGet() < intervalTicks) {
            return;
        }
        TICK_COUNTER.set(0);
        checkDailyStreaks(server);
        tickCarry();
        FriendshipNeoForgeTutorialHelper.tickTutorials(server);
        tickLinks(server);
        tickPassiveGrowth(server.getPlayerList().getPlayers());
        cleanupSleepCache(server);
        // Daily counters are written to disk on every passive pass, not only when the server
        // stops.
        FriendshipNeoForgeDailyStorage.save(server, DAILY_POINTS, LAST_RENEW_DAY,
                FriendshipNeoForgePayloadHandlers.dailyOnceActionsForStorage(),
                FriendshipNeoForgePayloadHandlers.comfortCryGivenForStorage(),
                SLEPT_PLAYERS, WOKE_PLAYERS, SLEEP_BONUS_GIVEN, LAST_RECAP_DAY);
        // Counts passive passes. With a 20-tick interval, 6000 passes come to 120000 server ticks
        // between deep cleanups.
        if (DEEP_CLEANUP_COUNTER.incrementAndGet() >= 6000) {
            DEEP_CLEANUP_COUNTER.set(0);
            performDeepCleanup(server);
        }
    }

    /**
     * Visits each unordered pair once, because j starts at i + 1. A pair counts only when the two
     * are near and at least one of them is active. Each pass adds one to the pair's counter. Every
     * growthIntervalSec counts a friendship point is tried, then companion and time milestones are
     * checked. With growthIntervalSec 60, points are tried at counts 60, 120 and so on.
     */
    private static void tickPassiveGrowth(List<ServerPlayer> players) {
        int growthIntervalSec = FriendshipNeoForgeConfig.passiveGrowthIntervalSec();
        int[] milestones = FriendshipNeoForgeConfig.companionMilestoneMinutes();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer a = players.get(i);
            for (int j = i + 1; j < players.size(); j++) {
                ServerPlayer b = players.get(j);
                // Fails when the two are too far apart or when both are AFK.
                if (!near(a, b) || !(active(a) || active(b))) {
                    // A counted pair that is no longer near drops its counter and is stamped as
                    // separated; putIfAbsent keeps the earliest separation time.
                    Map<UUID, Integer> sepSecs = COMPANION_SECONDS.get(a.getUUID());
                    if (sepSecs != null && sepSecs.remove(b.getUUID()) != null) {
                        LAST_SEPARATED_TS.putIfAbsent(pairKey(a.getUUID(), b.getUUID()), System.currentTimeMillis());
                    }
                    continue;
                }
                // The counter lives under a, the player earlier in the list, keyed by b.
                Map<UUID, Integer> aSecs = COMPANION_SECONDS.computeIfAbsent(a.getUUID(), k -> new ConcurrentHashMap<>());
                // A pair counts as new only when no counter exists yet, so only a separation,
                // logout or server stop starts a new connection.
                boolean isNewConnection = !aSecs.containsKey(b.getUUID());
                // merge returns the new count: 1 for a new pair, otherwise the old count plus one.
                int sec = aSecs.merge(b.getUUID(), 1, Integer::sum);
                if (isNewConnection) {
                    // The separation stamp is removed even when it is too recent, so a short gap
                    // never triggers a reunion later.
                    Long separatedAt = LAST_SEPARATED_TS.remove(pairKey(a.getUUID(), b.getUUID()));
                    // Example: pair apart for 15 minutes. 900000 ms is more than 600000 ms, so the
                    // reunion text is sent.
                    if (separatedAt != null && System.currentTimeMillis() - separatedAt > REUNION_THRESHOLD_MS) {
                        sendReunionMessage(a, b);
                    }
                }
                // Math.max(1, …) keeps the modulus valid when the configured interval is 0 or
                // negative; each pass then qualifies.
                if (sec % Math.max(1, growthIntervalSec) == 0) {
                    FriendshipPlayerDataFile aData = load(a);
                    String bKey = b.getUUID().toString();
                    // Only a's friend list is checked. grantPassivePoint still credits both sides.
                    if (aData.friends.contains(bKey)) {
                        grantPassivePoint(a, b, aData, bKey);
                    }
                }
                checkMilestone(a, b, sec, milestones);
                checkTimeMilestone(a, b);
                if (AURA_TICK % 4 == 0) {
                    // distSqr of 25 means within 5 blocks. The aura is drawn at the midpoint of
                    // the two players, one block up.
                    if (a.blockPosition().distSqr(b.blockPosition()) <= 25.0) {
                        try {
                            a.serverLevel().sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_AURA.get(),
                                    (a.getX() + b.getX()) / 2.0, (a.getY() + b.getY()) / 2.0 + 1.0, (a.getZ() + b.getZ()) / 2.0,
                                    1, 0.3, 0.3, 0.3, 0.0);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        AURA_TICK++;
    }

    /**
     * Checks and consumes the pair's shared daily counter, since dailyKey maps both directions to
     * one key. It then adds one point on each side, records a first-acquisition day for a side
     * that had no points yet, and saves both files. A newest-first companion event is added for
     * each side, after which any level-up for a's points is announced and both pair views are
     * refreshed.
     */
    private static void grantPassivePoint(ServerPlayer a, ServerPlayer b, FriendshipPlayerDataFile aData, String bKey) {
        if (!canAcceptDailyPoint(a, bKey)) return;
        incrementDailyPoint(a, bKey);
        FriendshipPlayerDataFile bData = load(b);
        String aKey = a.getUUID().toString();
        // The day index comes from a's level and is used both for first acquisition and for the
        // event records.
        long day = dayIndex(a);
        if (!aData.points.containsKey(bKey)) aData.firstAcqDay.put(bKey, day);
        if (!bData.points.containsKey(aKey)) bData.firstAcqDay.put(aKey, day);
        // Level before the increment, compared later to detect a level-up caused by this point.
        int prevLevel = FriendshipLevels.levelFor(aData.points.getOrDefault(bKey, 0));
        aData.points.merge(bKey, 1, Integer::sum);
        bData.points.merge(aKey, 1, Integer::sum);
        save(a, aData);
        save(b, bData);
        spawnFriendshipParticles(a.serverLevel(), a, b);
        try {
            // Works on a copy of the stored list. The new event goes to index 0 and the oldest
            // entries are trimmed from the end. With maxRecentEvents 10 and ten stored events, the
            // list grows to 11 and the last one is removed.
            List<FriendshipPlayerDataFile.EventRecord> aEvents = new ArrayList<>(aData.events.getOrDefault(bKey, List.of()));
            aEvents.add(0, new FriendshipPlayerDataFile.EventRecord((int) day, "screen.friendship.event_companion"));
            while (aEvents.size() > FriendshipNeoForgeConfig.maxRecentEvents()) aEvents.remove(aEvents.size() - 1);
            aData.events.put(bKey, aEvents);
            // The same aData object was saved above with the new points; this second save adds the
            // event list.
            save(a, aData);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.debug("Failed to record companion event", e);
        }
        try {
            // b's file is read again from disk rather than reusing bData, so the event is added to
            // what was just saved.
            FriendshipPlayerDataFile bDataReload = load(b);
            List<FriendshipPlayerDataFile.EventRecord> bEvents = new ArrayList<>(bDataReload.events.getOrDefault(aKey, List.of()));
            bEvents.add(0, new FriendshipPlayerDataFile.EventRecord((int) day, "screen.friendship.event_companion"));
            while (bEvents.size() > FriendshipNeoForgeConfig.maxRecentEvents()) bEvents.remove(bEvents.size() - 1);
            bDataReload.events.put(aKey, bEvents);
            save(b, bDataReload);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.debug("Failed to record companion event for partner", e);
        }
        // The level-up runs after both event saves, so the memory it writes is not overwritten.
        int newLevel = FriendshipLevels.levelFor(aData.points.getOrDefault(bKey, 0));
        // Only a's side is checked. a's and b's points both rose by one, but only a's level
        // decides the level-up call.
        if (newLevel > prevLevel) FriendshipNeoForgePayloadHandlers.handleLevelUp(a, b, newLevel);
        FriendshipNeoForgePayloadHandlers.refreshPairStatus(a, b);
        FriendshipNeoForgePayloadHandlers.refreshPairStatus(b, a);
    }

    /**
     * Starting from the index after the last announced one, every milestone whose minutes × 60 the
     * counter has reached is announced in turn. Several can fire in one pass. Example with
     * milestones {10, 30}, nothing announced yet and count 600: index 0 needs 600 and fires; index
     * 1 needs 1800 and does not. The counter grows once per passive pass.
     */
    private static void checkMilestone(ServerPlayer a, ServerPlayer b, int seconds, int[] milestones) {
        Map<UUID, Integer> reached = LAST_MILESTONE.computeIfAbsent(a.getUUID(), k -> new ConcurrentHashMap<>());
        int current = reached.getOrDefault(b.getUUID(), -1);
        for (int m = current + 1; m < milestones.length; m++) {
            int thresholdSec = milestones[m] * 60;
            if (seconds >= thresholdSec) {
                String textKey = FriendshipCompanionTexts.randomCompanionKey();
                // Uses the server machine's wall clock, not in-game time. Hours 0–5 pick
                // late-night text, 6–9 pick morning text, and any other hour keeps the general
                // text.
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                if (hour >= 0 && hour <= 5) {
                    textKey = FriendshipCompanionTexts.randomLateNightKey();
                } else if (hour >= 6 && hour <= 9) {
                    textKey = FriendshipCompanionTexts.randomMorningKey();
                }
                // Both players receive the same randomly chosen message.
                Component msg = Component.translatable(textKey);
                a.displayClientMessage(msg, false);
                b.displayClientMessage(msg, false);
                // Stored before the memory write, so a failure while recording does not repeat the
                // announcement on the next pass.
                reached.put(b.getUUID(), m);
                // The memory is dated with the in-game day of a's level (24000 ticks per day).
                long msDay = a.level().getDayTime() / 24000L;
                String msAKey = a.getUUID().toString();
                String msBKey = b.getUUID().toString();
                try {
                    FriendshipPlayerDataFile msAData = load(a);
                    // Memories are appended without trimming, unlike the recent-events lists.
                    msAData.memories.computeIfAbsent(msBKey, k -> new ArrayList<>())
                            .add(new FriendshipPlayerDataFile.EventRecord((int) msDay, "memory.friendship.milestone"));
                    save(a, msAData);
                    FriendshipPlayerDataFile msBData = load(b);
                    msBData.memories.computeIfAbsent(msAKey, k -> new ArrayList<>())
                            .add(new FriendshipPlayerDataFile.EventRecord((int) msDay, "memory.friendship.milestone"));
                    save(b, msBData);
                    FriendshipNeoForgeHudHelper.sendHudSpark(a, "message.friendship.new_memory_hud");
                    FriendshipNeoForgeHudHelper.sendHudSpark(b, "message.friendship.new_memory_hud");
                    FriendshipNeoForgePayloadHandlers.handlePairEvents(a, new NeoForgePairEventsRequest(b.getGameProfile().getName()));
                    FriendshipNeoForgePayloadHandlers.handlePairEvents(b, new NeoForgePairEventsRequest(a.getGameProfile().getName()));
                } catch (Exception e) {
                    FriendshipNeoForge.LOGGER.warn("Failed to record milestone memory", e);
                }
            }
        }
    }

    /**
     * Runs only for mutual friends. It settles one shared friendship start day from both files,
     * memories, first-acquisition days or today, and writes it to both sides. Each time threshold
     * reached since then is recorded once. Newly reached thresholds add a memory and a message for
     * both players after the files are saved.
     */
    private static void checkTimeMilestone(ServerPlayer a, ServerPlayer b) {
        String aKey = a.getUUID().toString();
        String bKey = b.getUUID().toString();
        // Both files are read from disk on every call, which happens on every pass for every
        // counted pair.
        FriendshipPlayerDataFile aData = load(a);
        FriendshipPlayerDataFile bData = load(b);
        if (!aData.friends.contains(bKey) || !bData.friends.contains(aKey)) return;
        long day = a.level().getDayTime() / 24000L;
        // True when either side lacks a stored start day. That data predates start tracking, so
        // milestones must not be announced.
        boolean relationMigration = !aData.friendSince.containsKey(bKey) || !bData.friendSince.containsKey(aKey);
        long first = FriendshipTimeMilestones.recoverFriendSince(
                aData.friendSince.get(bKey),
                bData.friendSince.get(aKey),
                aData.memories.get(bKey),
                bData.memories.get(aKey),
                aData.firstAcqDay.get(bKey),
                bData.firstAcqDay.get(aKey),
                day
        );
        aData.friendSince.put(bKey, first);
        bData.friendSince.put(aKey, first);
        // Example: start day 10 and current day 40 give the elapsed count that reachedBy turns
        // into the list of passed thresholds.
        int daysSince = FriendshipTimeMilestones.elapsedDays(day, first);
        // Returns before any save when no whole day has passed.
        if (daysSince <= 0) return;
        List<Integer> reached = FriendshipTimeMilestones.reachedBy(daysSince);
        if (relationMigration) {
            // Older data without a stored start day: mark already reached milestones as done without announcing them.
            for (int threshold : reached) {
                aData.completedTimeMilestones.add(FriendshipTimeMilestones.completionKey(bKey, threshold));
                bData.completedTimeMilestones.add(FriendshipTimeMilestones.completionKey(aKey, threshold));
            }
            // Raises the data version to at least 2 without ever lowering a newer one.
            aData.version = Math.max(aData.version, 2);
            bData.version = Math.max(bData.version, 2);
            save(a, aData);
            save(b, bData);
            return;
        }
        List<Integer> newlyReached = new ArrayList<>();
        for (int threshold : reached) {
            String aCompletion = FriendshipTimeMilestones.completionKey(bKey, threshold);
            String bCompletion = FriendshipTimeMilestones.completionKey(aKey, threshold);
            // If either side already recorded this threshold, it is copied to the other side and
            // skipped. This keeps one-sided records from announcing the same milestone again.
            if (aData.completedTimeMilestones.contains(aCompletion) || bData.completedTimeMilestones.contains(bCompletion)) {
                aData.completedTimeMilestones.add(aCompletion);
                bData.completedTimeMilestones.add(bCompletion);
                continue;
            }
            aData.completedTimeMilestones.add(aCompletion);
            bData.completedTimeMilestones.add(bCompletion);
            aData.memories.computeIfAbsent(bKey, k -> new ArrayList<>())
                    .add(new FriendshipPlayerDataFile.EventRecord((int) day, FriendshipTimeMilestones.memoryKey(threshold)));
            bData.memories.computeIfAbsent(aKey, k -> new ArrayList<>())
                    .add(new FriendshipPlayerDataFile.EventRecord((int) day, FriendshipTimeMilestones.memoryKey(threshold)));
            newlyReached.add(threshold);
        }
        // Both files are saved before any message is sent, so the announced state is already on
        // disk.
        save(a, aData);
        save(b, bData);
        for (int threshold : newlyReached) {
            String msgKey = FriendshipTimeMilestones.messageKey(threshold);
            // Each player sees the partner's name and the threshold, in the shared message key.
            a.displayClientMessage(Component.translatable(msgKey, b.getName().getString(), threshold), false);
            b.displayClientMessage(Component.translatable(msgKey, a.getName().getString(), threshold), false);
            FriendshipNeoForgeHudHelper.sendHudSpark(a, "message.friendship.time_milestone_hud", b.getName().getString(), threshold);
            FriendshipNeoForgeHudHelper.sendHudSpark(b, "message.friendship.time_milestone_hud", a.getName().getString(), threshold);
        }
        // Pair event views are refreshed only when something new was recorded.
        if (!newlyReached.isEmpty()) {
            FriendshipNeoForgePayloadHandlers.handlePairEvents(a, new NeoForgePairEventsRequest(b.getGameProfile().getName()));
            FriendshipNeoForgePayloadHandlers.handlePairEvents(b, new NeoForgePairEventsRequest(a.getGameProfile().getName()));
        }
    }

    /**
     * One random reunion text is sent to both players.
     */
    private static void sendReunionMessage(ServerPlayer a, ServerPlayer b) {
        String textKey = FriendshipCompanionTexts.randomReunionKey();
        Component msg = Component.translatable(textKey);
        a.displayClientMessage(msg, false);
        b.displayClientMessage(msg, false);
    }

    /**
     * Order-independent: both (a, b) and (b, a) give the smaller UUID, by UUID.compareTo, followed
     * by ":" and the larger.
     */
    private static String pairKey(UUID a, UUID b) {
        return a.compareTo(b) < 0 ? a + ":" + b : b + ":" + a;
    }

    /**
     * Reads the pair's shared counter for the player's current in-game day; 0 when nothing was
     * granted yet.
     */
    public static int todayPoints(ServerPlayer player, String partnerKey) {
        return DAILY_POINTS.getOrDefault(dailyKey(player, partnerKey), 0);
    }

    /**
     * All or nothing. Non-positive amounts are refused, as is any amount that would push the
     * counter past the cap. With cap 10 and 8 used, adding 2 gives 10 and succeeds; adding 3
     * returns false and leaves the counter at 8.
     */
    public static boolean addDailyPoints(ServerPlayer player, String partnerKey, int points) {
        if (points <= 0) return false;
        String key = dailyKey(player, partnerKey);
        int current = DAILY_POINTS.getOrDefault(key, 0);
        if (current + points > FriendshipNeoForgeConfig.dailyCapPerPair()) return false;
        DAILY_POINTS.put(key, current + points);
        return true;
    }

    /**
     * Protection needs mutual friendship and the victim's "nodamage" skill switched on (missing
     * counts as on). The level comes from the attacker's points toward the victim. The victim's
     * points toward the attacker are used only when the attacker has no entry. The level must
     * reach NO_DAMAGE_LEVEL.
     */
    public static boolean noDamageBetween(ServerPlayer attacker, ServerPlayer victim) {
        FriendshipPlayerDataFile attackerData = load(attacker);
        String victimKey = victim.getUUID().toString();
        if (!attackerData.friends.contains(victimKey)) return false;
        FriendshipPlayerDataFile victimData = load(victim);
        String attackerKey = attacker.getUUID().toString();
        if (victimData.friends.contains(attackerKey) && victimData.skills.getOrDefault("nodamage", true)) {
            int level = FriendshipLevels.levelFor(attackerData.points.getOrDefault(victimKey, victimData.points.getOrDefault(attackerKey, 0)));
            return level >= FriendshipUnlocks.NO_DAMAGE_LEVEL;
        }
        return false;
    }

    /**
     * On the first sample the previous value is seeded with the current health, so joining never
     * counts as a drop. Any decrease from the last tick goes to handleTotemRevive.
     */
    private static void updatePlayerHealth(ServerPlayer player) {
        Float prev = LAST_HP.get(player.getUUID());
        float hp = player.getHealth();
        if (prev == null) prev = hp;
        if (prev > hp) {
            handleTotemRevive(player, prev, hp);
        }
        LAST_HP.put(player.getUUID(), hp);
    }

    private static void handleTotemRevive(ServerPlayer player, float prevHp, float nowHp) {
        // Only health left above 0 and at most 2.0 counts. Example: 8.0 down to 1.5 qualifies; 8.0
        // down to 0 or 3.0 does not.
        if (nowHp > 2.0F || nowHp <= 0.0F) return;
        // The partner must be near, in the same level, a friend of the victim at REVIVE_LEVEL,
        // with the victim's "revive" skill on.
        ServerPlayer partner = nearestQualified(player, FriendshipUnlocks.REVIVE_LEVEL, "revive");
        if (partner == null) return;
        Long until = REVIVE_COOLDOWN_UNTIL.get(player.getUUID());
        if (until != null && System.currentTimeMillis() < until) return;
        performRevive(player, partner);
    }

    /**
     * Sets the victim to 1 health, adds 100 ticks of Regeneration and 600 ticks of Absorption, and
     * moves the victim to the partner's position and level. It then starts the victim's cooldown,
     * stamps both players as recently revived and tells the victim's client how long the cooldown
     * lasts. The partner is credited toward the revive achievement, and a revive memory is written
     * for both sides.
     */
    private static void performRevive(ServerPlayer victim, ServerPlayer partner) {
        victim.setHealth(1.0F);
        victim.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0, true, true, true));
        victim.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600, 0, true, true, true));
        // Teleports across dimensions if needed, using the partner's level and facing.
        victim.teleportTo(partner.serverLevel(), partner.getX(), partner.getY(), partner.getZ(), partner.getYRot(), partner.getXRot());
        long now = System.currentTimeMillis();
        // The cooldown end is now plus the configured seconds × 1000. With 300 seconds it ends
        // 300000 ms later.
        REVIVE_COOLDOWN_UNTIL.put(victim.getUUID(), now + FriendshipNeoForgeConfig.reviveCooldownSeconds() * 1000L);
        REVIVE_LAST_MS.put(victim.getUUID(), now);
        REVIVE_LAST_MS.put(partner.getUUID(), now);
        PacketDistributor.sendToPlayer(victim,
                new NeoForgeReviveStartedPayload(FriendshipNeoForgeConfig.reviveCooldownSeconds()));
        victim.displayClientMessage(Component.translatable("message.friendship.revived"), false);
        // The counter is credited to the partner, with the victim as the other party.
        FriendshipNeoForgeAchievementHelper.incrementCounter(partner, victim, AchievementType.REVIVE_5, 1);
        try {
            ItemParticleOption badgeParticles = new ItemParticleOption(ParticleTypes.ITEM,
                    new ItemStack(FriendshipNeoForgeRegistries.FRIENDSHIP_BADGE.get()));
            victim.serverLevel().sendParticles(badgeParticles,
                    victim.getX(), victim.getY() + 2.0, victim.getZ(),
                    12, 0.0, 0.15, 0.0, 0.1);
            victim.serverLevel().sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_WARMLIGHT.get(),
                    victim.getX(), victim.getY() + 1.5, victim.getZ(),
                    6, 0.4, 0.2, 0.4, 0.01);
        } catch (Exception ignored) {
        }
        // The memory is dated with the victim's in-game day index.
        long revDay = victim.level().getDayTime() / 24000L;
        String revVictimKey = victim.getUUID().toString();
        String revPartnerKey = partner.getUUID().toString();
        try {
            FriendshipPlayerDataFile revVData = load(victim);
            revVData.memories.computeIfAbsent(revPartnerKey, k -> new ArrayList<>())
                    .add(new FriendshipPlayerDataFile.EventRecord((int) revDay, "memory.friendship.revive"));
            save(victim, revVData);
            FriendshipPlayerDataFile revPData = load(partner);
            revPData.memories.computeIfAbsent(revVictimKey, k -> new ArrayList<>())
                    .add(new FriendshipPlayerDataFile.EventRecord((int) revDay, "memory.friendship.revive"));
            save(partner, revPData);
            FriendshipNeoForgeHudHelper.sendHudSpark(victim, "message.friendship.new_memory_hud");
            FriendshipNeoForgeHudHelper.sendHudSpark(partner, "message.friendship.new_memory_hud");
            FriendshipNeoForgePayloadHandlers.handlePairEvents(victim, new NeoForgePairEventsRequest(partner.getGameProfile().getName()));
            FriendshipNeoForgePayloadHandlers.handlePairEvents(partner, new NeoForgePairEventsRequest(victim.getGameProfile().getName()));
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to record revive memory", e);
        }
    }

    /**
     * A revive happens only for a hit that would be lethal: positive damage that would bring
     * health to 0 or below. Health 4 and damage 4 gives 0, which qualifies. Falling out of the
     * world and the kill damage type never trigger it. The return value tells the caller whether
     * the revive took place.
     */
    public static boolean tryRevive(ServerPlayer victim, DamageSource source, float incomingDamage) {
        if (incomingDamage <= 0 || victim.getHealth() - incomingDamage > 0) return false;
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) return false;
        if (source.is(DamageTypes.GENERIC_KILL)) return false;
        long now = System.currentTimeMillis();
        Long until = REVIVE_COOLDOWN_UNTIL.get(victim.getUUID());
        if (until != null && now < until) return false;
        ServerPlayer partner = nearestQualified(victim, FriendshipUnlocks.REVIVE_LEVEL, "revive");
        if (partner == null) return false;
        performRevive(victim, partner);
        return true;
    }

    /**
     * True for 10 seconds after the player took part in a revive on either side.
     */
    public static boolean reviveRecentlyActive(ServerPlayer player) {
        Long last = REVIVE_LAST_MS.get(player.getUUID());
        return last != null && System.currentTimeMillis() - last <= 10000L;
    }

    /**
     * Resends the remaining revive cooldown, rounded up to whole seconds, so a rejoining client
     * shows it. With 1500 ms left, 2 seconds are sent. An expired entry is removed instead of
     * sent.
     */
    public static void syncCooldownsTo(ServerPlayer player) {
        Long until = REVIVE_COOLDOWN_UNTIL.get(player.getUUID());
        if (until == null) return;
        long remainingMs = until - System.currentTimeMillis();
        if (remainingMs <= 0) { REVIVE_COOLDOWN_UNTIL.remove(player.getUUID()); return; }
        int seconds = (int) Math.ceil(remainingMs / 1000.0);
        PacketDistributor.sendToPlayer(player, new NeoForgeReviveStartedPayload(seconds));
    }

    /**
     * Picks the closest player within 3 blocks who passes the same checks as tryCarry, without
     * changing any state. A candidate replaces the current best only when strictly closer.
     * Starting the best distance at 3.0 also skips a player at exactly 3.0 blocks. Returns null
     * when no one qualifies or the carrier has no server.
     */
    public static ServerPlayer findNearestCarryTarget(ServerPlayer carrier) {
        if (carrier.server == null) return null;
        ServerPlayer nearest = null;
        double nearestDist = 3.0;
        for (ServerPlayer other : carrier.server.getPlayerList().getPlayers()) {
            if (other == carrier) continue;
            double dist = carrier.position().distanceTo(other.position());
            if (dist > 3.0 || dist >= nearestDist) continue;
            if (!near(carrier, other) || carrier.level() != other.level()) continue;
            // The carrier's file is read again for each candidate that gets this far.
            FriendshipPlayerDataFile data = load(carrier);
            String targetKey = other.getUUID().toString();
            if (!data.friends.contains(targetKey)) continue;
            int level = FriendshipLevels.levelFor(data.points.getOrDefault(targetKey, 0));
            if (level < FriendshipUnlocks.CARRY_LEVEL) continue;
            FriendshipPlayerDataFile targetData = load(other);
            // The target's own "carry" skill decides whether they can be picked up; missing counts
            // as allowed.
            if (!targetData.skills.getOrDefault("carry", true)) continue;
            if (isCarryParticipant(carrier.getUUID()) || isCarryParticipant(other.getUUID())) continue;
            if (isLinkParticipant(carrier.getUUID()) || isLinkParticipant(other.getUUID())) continue;
            if (FriendshipNeoForgePayloadHandlers.isPrankKickLocked(carrier.getUUID()) ||
                    FriendshipNeoForgePayloadHandlers.isPrankKickLocked(other.getUUID())) continue;
            if (other.isPassenger()) continue;
            if (carrier.getVehicle() != null) continue;
            if (!carrier.getPassengers().isEmpty() || !other.getPassengers().isEmpty()) continue;
            nearest = other;
            nearestDist = dist;
        }
        return nearest;
    }

    /**
     * Needs pranks allowed in config, a player within 3 blocks and the same level. Stale throw
     * launches and any riding between the two are cleared before the friendship checks, and that
     * clearing stays even if a later check fails. Mounting is forced. Both maps and the start
     * position are recorded only after startRiding succeeds, and then every player in the
     * carrier's level is told.
     */
    public static boolean tryCarry(ServerPlayer carrier, ServerPlayer target) {
        if (!FriendshipNeoForgeConfig.allowPrank()) return false;
        if (!near(carrier, target)) return false;
        if (carrier.position().distanceTo(target.position()) > 3.0) return false;
        if (carrier.level() != target.level()) return false;
        PENDING_THROW_VELOCITY.remove(carrier.getUUID());
        PENDING_THROW_VELOCITY.remove(target.getUUID());
        // Lets a pair that was left mounted on each other pass the riding checks below.
        clearMutualVehicleState(carrier, target);
        FriendshipPlayerDataFile data = load(carrier);
        String targetKey = target.getUUID().toString();
        if (!data.friends.contains(targetKey)) return false;
        int level = FriendshipLevels.levelFor(data.points.getOrDefault(targetKey, 0));
        if (level < FriendshipUnlocks.CARRY_LEVEL) return false;
        FriendshipPlayerDataFile targetData = load(target);
        if (!targetData.skills.getOrDefault("carry", true)) return false;
        if (isCarryParticipant(carrier.getUUID()) || isCarryParticipant(target.getUUID())) return false;
        if (isLinkParticipant(carrier.getUUID()) || isLinkParticipant(target.getUUID())) return false;
        if (FriendshipNeoForgePayloadHandlers.isPrankKickLocked(carrier.getUUID()) ||
                FriendshipNeoForgePayloadHandlers.isPrankKickLocked(target.getUUID())) return false;
        if (target.isPassenger()) return false;
        if (carrier.getVehicle() != null) return false;
        if (!carrier.getPassengers().isEmpty() || !target.getPassengers().isEmpty()) return false;
        // force = true mounts the target even where riding would normally be refused. A false
        // return still aborts before any state is recorded.
        if (!target.startRiding(carrier, true)) return false;
        CARRIER_PASSENGER.put(carrier.getUUID(), target.getUUID());
        PASSENGER_CARRIER.put(target.getUUID(), carrier.getUUID());
        LAST_CARRY_POS.put(carrier.getUUID(), carrier.blockPosition());
        broadcastCarryState(carrier.serverLevel(), carrier.getUUID(), target.getUUID(), true);
        // Action code 3 for 1 tick, sent to every player in the carrier's level.
        broadcastActionAnimation(carrier, target, 3, 1);
        FriendshipNeoForgeTutorialHelper.markCompleted(carrier, "tutorial_carry");
        return true;
    }

    /**
     * Only possible while the recorded passenger is online and actually riding this carrier;
     * otherwise the carrier gets an error. The level is computed from the points both sides hold
     * for each other added together: 30 and 25 give levelFor(55). The carry is ended and broadcast
     * before dismounting. The passenger is then launched along the carrier's horizontal look.
     */
    public static boolean tryThrow(ServerPlayer carrier) {
        UUID passengerId = CARRIER_PASSENGER.get(carrier.getUUID());
        if (passengerId == null) return false;
        ServerPlayer passenger = carrier.server.getPlayerList().getPlayer(passengerId);
        if (passenger == null) return false;
        if (!passenger.isPassenger() || passenger.getVehicle() != carrier) {
            FriendshipNeoForgeHudHelper.sendHudError(carrier, "message.friendship.throw_failed_not_carrying");
            return false;
        }
        FriendshipPlayerDataFile dataA = load(carrier);
        FriendshipPlayerDataFile dataB = load(passenger);
        int totalPoints = dataA.points.getOrDefault(passengerId.toString(), 0)
                + dataB.points.getOrDefault(carrier.getUUID().toString(), 0);
        if (FriendshipLevels.levelFor(totalPoints) < FriendshipUnlocks.THROW_LEVEL) {
            FriendshipNeoForgeHudHelper.sendHudError(carrier, "message.friendship.throw_failed_level");
            return false;
        }
        // The carry state is removed before stopRiding, so tickCarry and tickPendingThrowVelocity
        // no longer treat the passenger as carried.
        CARRIER_PASSENGER.remove(carrier.getUUID());
        PASSENGER_CARRIER.remove(passengerId);
        LAST_CARRY_POS.remove(carrier.getUUID());
        broadcastCarryState(carrier.serverLevel(), carrier.getUUID(), passengerId, false);
        passenger.stopRiding();
        Vec3 look = carrier.getLookAngle();
        // Vertical look is dropped and the rest is scaled back to length 1, so pitch changes only
        // the direction in the horizontal plane and not the strength.
        Vec3 horizLook = new Vec3(look.x, 0.0, look.z).normalize();
        double strength = FriendshipConfigDefaults.THROW_STRENGTH;
        // Horizontal speed is THROW_STRENGTH along the look; vertical speed is always 0.5.
        Vec3 velocity = new Vec3(horizLook.x * strength, 0.5, horizLook.z * strength);
        passenger.setDeltaMovement(velocity);
        // Marking the player as hurt makes the server send the new velocity to that player's
        // client.
        passenger.hurtMarked = true;
        // Re-applied for a few ticks so the dismount does not swallow the launch.
        PENDING_THROW_VELOCITY.put(passengerId, new PendingThrowVelocity(velocity, 3));
        spawnThrowEffects(carrier, passenger);
        // Action code 4 for 14 ticks, sent to every player in the carrier's level.
        broadcastActionAnimation(carrier, passenger, 4, 14);
        FriendshipNeoForgeAchievementHelper.incrementCounter(carrier, passenger, AchievementType.THROW_30, 1);
        return true;
    }

    /**
     * Sounds are played with no source player, so every nearby player hears them. Puffs and clouds
     * appear around the passenger's chest, with the cloud a quarter block behind along the throw
     * direction and crits 0.35 blocks ahead drifting forward.
     */
    private static void spawnThrowEffects(ServerPlayer carrier, ServerPlayer passenger) {
        carrier.level().playSound(null, carrier.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.9F, 1.15F);
        carrier.level().playSound(null, passenger.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH,
                SoundSource.PLAYERS, 0.55F, 1.65F);
        try {
            Vec3 look = new Vec3(carrier.getLookAngle().x, 0.0, carrier.getLookAngle().z).normalize();
            double x = passenger.getX();
            double y = passenger.getY() + 1.0;
            double z = passenger.getZ();
            carrier.serverLevel().sendParticles(ParticleTypes.POOF, x, y, z, 12, 0.28, 0.22, 0.28, 0.035);
            carrier.serverLevel().sendParticles(ParticleTypes.CLOUD, x - look.x * 0.25, y - 0.15, z - look.z * 0.25,
                    10, 0.20, 0.12, 0.20, 0.025);
            carrier.serverLevel().sendParticles(ParticleTypes.CRIT, x + look.x * 0.35, y + 0.10, z + look.z * 0.35,
                    8, look.x * 0.12, 0.08, look.z * 0.12, 0.08);
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends the carry and sets the passenger down in front of the carrier at the carrier's feet
     * height, with zero velocity. The offset is 0.9 × the look vector's x and z without
     * normalizing. Looking straight down makes x and z close to 0, so the passenger lands almost
     * at the carrier's position. Returns false only when no passenger is recorded or the passenger
     * is offline.
     */
    public static boolean tryPlaceCarry(ServerPlayer carrier) {
        UUID passengerId = CARRIER_PASSENGER.get(carrier.getUUID());
        if (passengerId == null) return false;
        ServerPlayer passenger = carrier.server.getPlayerList().getPlayer(passengerId);
        if (passenger == null) return false;
        // Dismounting comes before the teleport so the passenger is not pulled back to the
        // carrier.
        passenger.stopRiding();
        CARRIER_PASSENGER.remove(carrier.getUUID());
        PASSENGER_CARRIER.remove(passengerId);
        LAST_CARRY_POS.remove(carrier.getUUID());
        PENDING_THROW_VELOCITY.remove(carrier.getUUID());
        PENDING_THROW_VELOCITY.remove(passengerId);
        broadcastCarryState(carrier.serverLevel(), carrier.getUUID(), passengerId, false);
        Vec3 look = carrier.getLookAngle();
        double x = carrier.getX() + look.x * 0.9;
        double y = carrier.getY();
        double z = carrier.getZ() + look.z * 0.9;
        passenger.teleportTo(carrier.serverLevel(), x, y, z, passenger.getYRot(), passenger.getXRot());
        passenger.setDeltaMovement(0, 0, 0);
        passenger.hurtMarked = true;
        carrier.level().playSound(null, passenger.blockPosition(), SoundEvents.ITEM_PICKUP,
                SoundSource.PLAYERS, 0.55F, 0.8F);
        carrier.serverLevel().sendParticles(ParticleTypes.POOF, passenger.getX(), passenger.getY() + 0.35, passenger.getZ(),
                6, 0.18, 0.08, 0.18, 0.01);
        return true;
    }

    /**
     * Called once per passive pass. Each recorded carry is checked and dropped, with a broadcast
     * that it ended, when either player is offline, either is linked or prank-locked, the riding
     * no longer matches, the two are over 4 blocks apart, or the passenger crouches. A surviving
     * carry adds the carrier's travel to the achievement and keeps the passenger's velocity at
     * zero. The reverse map and start positions are then pruned to match.
     */
    public static void tickCarry() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        CARRIER_PASSENGER.entrySet().removeIf(entry -> {
            UUID carrierId = entry.getKey();
            UUID passengerId = entry.getValue();
            ServerPlayer carrier = null;
            ServerPlayer passenger = null;
            // Looks both players up by scanning the online list rather than by UUID.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (p.getUUID().equals(carrierId)) carrier = p;
                if (p.getUUID().equals(passengerId)) passenger = p;
            }
            if (carrier == null || passenger == null) {
                // The broadcast goes to the level of whichever player is still online; with both
                // offline nothing is sent.
                if (carrier != null) broadcastCarryState(carrier.serverLevel(), carrierId, passengerId, false);
                else if (passenger != null) broadcastCarryState(passenger.serverLevel(), carrierId, passengerId, false);
                PENDING_THROW_VELOCITY.remove(carrierId);
                PENDING_THROW_VELOCITY.remove(passengerId);
                LAST_CARRY_POS.remove(carrierId);
                return true;
            }
            if (isLinkParticipant(carrierId) || isLinkParticipant(passengerId) ||
                    FriendshipNeoForgePayloadHandlers.isPrankKickLocked(carrierId) ||
                    FriendshipNeoForgePayloadHandlers.isPrankKickLocked(passengerId)) {
                passenger.stopRiding();
                clearVelocity(passenger);
                broadcastCarryState(carrier.serverLevel(), carrierId, passengerId, false);
                PENDING_THROW_VELOCITY.remove(carrierId);
                PENDING_THROW_VELOCITY.remove(passengerId);
                LAST_CARRY_POS.remove(carrierId);
                return true;
            }
            // The carrier must not be riding anything, the passenger must ride exactly this
            // carrier, nobody may ride the passenger, and the two must be within 4 blocks.
            if (carrier.getVehicle() != null || passenger.getVehicle() != carrier
                    || !carrier.getPassengers().contains(passenger)
                    || !passenger.getPassengers().isEmpty()
                    || carrier.position().distanceTo(passenger.position()) > 4.0) {
                passenger.stopRiding();
                clearVelocity(passenger);
                broadcastCarryState(carrier.serverLevel(), carrierId, passengerId, false);
                PENDING_THROW_VELOCITY.remove(carrierId);
                PENDING_THROW_VELOCITY.remove(passengerId);
                LAST_CARRY_POS.remove(carrierId);
                return true;
            }
            // Crouching is the passenger's way to get off.
            if (passenger.isCrouching()) {
                passenger.stopRiding();
                clearVelocity(passenger);
                broadcastCarryState(carrier.serverLevel(), carrierId, passengerId, false);
                PENDING_THROW_VELOCITY.remove(carrierId);
                PENDING_THROW_VELOCITY.remove(passengerId);
                LAST_CARRY_POS.remove(carrierId);
                return true;
            }
            recordCarryDistance(carrier, passenger);
            clearVelocity(passenger);
            // Returning false keeps the entry for the next pass.
            return false;
        });
        // Only after the sweep: drops every passenger whose carrier no longer has an entry.
        PASSENGER_CARRIER.entrySet().removeIf(e -> !CARRIER_PASSENGER.containsKey(e.getValue()));
        LAST_CARRY_POS.keySet().removeIf(k -> !CARRIER_PASSENGER.containsKey(k));
    }

    /**
     * Zeros the velocity and marks the player hurt so the zero is sent to the client.
     */
    private static void clearVelocity(ServerPlayer player) {
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
    }

    /**
     * Breaks any riding between the two in either direction, checked from both the vehicle side
     * and the passenger side.
     */
    private static void clearMutualVehicleState(ServerPlayer a, ServerPlayer b) {
        if (a.getVehicle() == b) a.stopRiding();
        if (b.getVehicle() == a) b.stopRiding();
        if (a.getPassengers().contains(b)) b.stopRiding();
        if (b.getPassengers().contains(a)) a.stopRiding();
    }

    /**
     * True while the player is recorded as a carrier.
     */
    public static boolean isCarrying(UUID playerId) {
        return CARRIER_PASSENGER.containsKey(playerId);
    }

    /**
     * True while the player is recorded as a passenger.
     */
    public static boolean isCarried(UUID playerId) {
        return PASSENGER_CARRIER.containsKey(playerId);
    }

    /**
     * True when the player holds either carry role.
     */
    public static boolean isCarryParticipant(UUID playerId) {
        return isCarrying(playerId) || isCarried(playerId);
    }

    public static UUID getCarriedPassenger(UUID carrierId) {
        return CARRIER_PASSENGER.get(carrierId);
    }

    /**
     * A null passenger is never a pair, even for a carrier with no entry.
     */
    public static boolean isCarryPair(UUID carrierId, UUID passengerId) {
        return passengerId != null && passengerId.equals(CARRIER_PASSENGER.get(carrierId));
    }

    public static double carryHeight() {
        return CARRY_HEIGHT;
    }

    /**
     * Acts only when the player is a carrier. The passenger is dismounted only if still riding
     * this carrier; the broadcast goes out whether or not the passenger is online.
     */
    public static void stopCarry(ServerPlayer carrier) {
        UUID passengerId = CARRIER_PASSENGER.remove(carrier.getUUID());
        if (passengerId == null) return;
        PASSENGER_CARRIER.remove(passengerId);
        LAST_CARRY_POS.remove(carrier.getUUID());
        PENDING_THROW_VELOCITY.remove(carrier.getUUID());
        PENDING_THROW_VELOCITY.remove(passengerId);
        ServerPlayer passenger = carrier.server.getPlayerList().getPlayer(passengerId);
        if (passenger != null && passenger.isPassenger() && passenger.getVehicle() == carrier) {
            passenger.stopRiding();
        }
        broadcastCarryState(carrier.serverLevel(), carrier.getUUID(), passengerId, false);
    }

    /**
     * Works for either role: first looks the player up as a carrier, then as a passenger. Entries
     * are removed before dismounting. The ended state is broadcast in the level of whichever side
     * is online, the carrier first.
     */
    private static void stopCarryFor(MinecraftServer server, UUID playerId) {
        UUID carrierId = playerId;
        UUID passengerId = CARRIER_PASSENGER.get(carrierId);
        if (passengerId == null) {
            carrierId = PASSENGER_CARRIER.get(playerId);
            passengerId = playerId;
        }
        if (carrierId == null || passengerId == null) return;
        CARRIER_PASSENGER.remove(carrierId);
        PASSENGER_CARRIER.remove(passengerId);
        LAST_CARRY_POS.remove(carrierId);
        ServerPlayer carrier = server.getPlayerList().getPlayer(carrierId);
        ServerPlayer passenger = server.getPlayerList().getPlayer(passengerId);
        // Dismounts from whatever the passenger rides, without checking it is the carrier.
        if (passenger != null && passenger.isPassenger()) {
            passenger.stopRiding();
        }
        ServerLevel level = carrier != null ? carrier.serverLevel() : (passenger != null ? passenger.serverLevel() : null);
        if (level != null) broadcastCarryState(level, carrierId, passengerId, false);
    }

    /**
     * Sends every active carry to the joining player, whatever level it is in.
     */
    private static void syncCarryStatesTo(ServerPlayer viewer) {
        for (Map.Entry<UUID, UUID> entry : CARRIER_PASSENGER.entrySet()) {
            PacketDistributor.sendToPlayer(viewer,
                    new NeoForgeCarryStatePayload(entry.getKey(), entry.getValue(), true));
        }
    }

    /**
     * Reaches only players in the given level; other dimensions are left out.
     */
    private static void broadcastCarryState(ServerLevel level, UUID carrierId, UUID passengerId, boolean carrying) {
        NeoForgeCarryStatePayload payload = new NeoForgeCarryStatePayload(carrierId, passengerId, carrying);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, payload);
        }
    }

    /**
     * Sent to every player in the actor's level, with actor and target UUIDs, an action code and a
     * duration in ticks.
     */
    private static void broadcastActionAnimation(ServerPlayer actor, ServerPlayer target, int action, int durationTicks) {
        NeoForgeActionAnimationPayload payload = new NeoForgeActionAnimationPayload(
                actor.getUUID(), target.getUUID(), action, durationTicks);
        for (ServerPlayer viewer : actor.serverLevel().players()) {
            PacketDistributor.sendToPlayer(viewer, payload);
        }
    }

    /**
     * Sends a named animation for one player to everyone in the level.
     */
    private static void broadcastNamedActionAnimation(ServerLevel level, UUID playerUuid, String animationName, int durationTicks) {
        NeoForgeNamedActionAnimationPayload payload = new NeoForgeNamedActionAnimationPayload(
                playerUuid, animationName, durationTicks);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, payload);
        }
    }

    /**
     * Adds Manhattan block distance between consecutive checks. Moving from (0,64,0) to (2,64,1)
     * adds 2 + 0 + 1 = 3. put returns the previous position, so the current one is stored in the
     * same step. tryCarry seeds the first position, and unchanged positions add nothing.
     */
    private static void recordCarryDistance(ServerPlayer carrier, ServerPlayer passenger) {
        BlockPos current = carrier.blockPosition();
        BlockPos last = LAST_CARRY_POS.put(carrier.getUUID(), current);
        if (last == null || last.equals(current)) return;
        int blocks = Math.abs(current.getX() - last.getX()) + Math.abs(current.getY() - last.getY()) + Math.abs(current.getZ() - last.getZ());
        if (blocks <= 0) return;
        FriendshipNeoForgeAchievementHelper.incrementCounter(carrier, passenger, AchievementType.CARRY_1000, blocks);
    }

    /**
     * Applies each pending launch on every server tick until its count runs out. A count of 3 is
     * applied three times, stored as 2 and then 1, and dropped after the third. Offline players
     * and players who are again in a carry are dropped without being applied. The map is rebuilt
     * from the kept entries.
     */
    public static void tickPendingThrowVelocity(MinecraftServer server) {
        if (server == null || PENDING_THROW_VELOCITY.isEmpty()) return;
        server.getPlayerList().getPlayers();
        HashMap<UUID, PendingThrowVelocity> toKeep = new HashMap<>();
        PENDING_THROW_VELOCITY.forEach((playerId, pending) -> {
            ServerPlayer player = findOnline(server, playerId.toString());
            // Returning here leaves the entry out of toKeep, so it is gone after the rebuild.
            if (player == null) return;
            if (CARRIER_PASSENGER.containsKey(playerId) || PASSENGER_CARRIER.containsKey(playerId)) return;
            player.setDeltaMovement(pending.velocity());
            player.hurtMarked = true;
            if (pending.ticksLeft() > 1) {
                toKeep.put(playerId, new PendingThrowVelocity(pending.velocity(), pending.ticksLeft() - 1));
            }
        });
        // Rebuilt after iterating rather than changed during forEach.
        PENDING_THROW_VELOCITY.clear();
        PENDING_THROW_VELOCITY.putAll(toKeep);
    }

    /**
     * Direct lookup under player. When the pair's count is stored under the other player, this
     * returns 0.
     */
    public static int companionSeconds(UUID player, UUID target) {
        Map<UUID, Integer> secs = COMPANION_SECONDS.get(player);
        return secs != null ? secs.getOrDefault(target, 0) : 0;
    }

    /**
     * Returns the message key of the first failing check, or null when a link may start. The order
     * decides which message the player sees. The partner must be near and within 4 blocks
     * (distance squared 16), and must be a friend at LINK_LEVEL. The target's "link" skill must be
     * on. Missing mutual friendship, an existing link or carry, riding and passengers all report
     * "busy".
     */
    public static String linkFailureKey(ServerPlayer controller, ServerPlayer target) {
        if (!near(controller, target) || controller.position().distanceToSqr(target.position()) > 16.0) {
            return "message.friendship.link_failed_distance";
        }
        FriendshipPlayerDataFile controllerData = load(controller);
        FriendshipPlayerDataFile targetData = load(target);
        String targetKey = target.getUUID().toString();
        String controllerKey = controller.getUUID().toString();
        if (!controllerData.friends.contains(targetKey)) {
            return "message.friendship.link_failed_not_friend";
        }
        int level = FriendshipLevels.levelFor(controllerData.points.getOrDefault(targetKey, 0));
        if (level < FriendshipUnlocks.LINK_LEVEL) {
            return "message.friendship.link_failed_level";
        }
        if (!targetData.skills.getOrDefault("link", true)) {
            return "message.friendship.link_failed_disabled_target";
        }
        if (!targetData.friends.contains(controllerKey) || isLinkParticipant(controller.getUUID()) || isLinkParticipant(target.getUUID())
                || isCarryParticipant(controller.getUUID()) || isCarryParticipant(target.getUUID())
                || controller.getVehicle() != null || target.getVehicle() != null
                || !controller.getPassengers().isEmpty() || !target.getPassengers().isEmpty()) {
            return "message.friendship.link_failed_busy";
        }
        return null;
    }

    /**
     * Checks again through linkFailureKey, then snapshots game mode, max health and health for
     * both players. The controller's inventory and XP are backed up to a file and the inventory is
     * cleared. Both link maps are filled, the controller is switched to spectator, and the start
     * is broadcast to the controller's level.
     */
    public static boolean tryStartLink(ServerPlayer controller, ServerPlayer target) {
        if (linkFailureKey(controller, target) != null) return false;
        UUID controllerId = controller.getUUID();
        UUID targetId = target.getUUID();
        GameType originalGameMode = controller.gameMode.getGameModeForPlayer();
        double controllerMax = controller.getAttributeValue(Attributes.MAX_HEALTH);
        double targetMax = target.getAttributeValue(Attributes.MAX_HEALTH);
        boolean sharedHealth = FriendshipNeoForgeConfig.enableLinkSharedHealth();
        AttributeInstance targetMaxAttr = target.getAttribute(Attributes.MAX_HEALTH);
        // Aborts before anything changes when shared health is on but the target has no max-health
        // attribute.
        if (sharedHealth && targetMaxAttr == null) return false;
        // The controller's inventory is backed up to disk so it survives crashes while in spectator mode.
        CompoundTag savedInventory = savePlayerInventoryToNbt(controller);
        // The extra keys let join-time or emergency recovery restore the game mode and tell
        // clients which partner the link had.
        savedInventory.putString("linkOriginalGameMode", originalGameMode.name());
        savedInventory.putUUID("linkPartner", targetId);
        saveLinkInventoryToFile(controller.getServer(), controllerId, savedInventory);
        controller.getInventory().clearContent();
        LINK_BY_CONTROLLER.put(controllerId, new LinkSession(
                controllerId,
                targetId,
                originalGameMode,
                controllerMax,
                targetMax,
                controller.getHealth(),
                target.getHealth(),
                savedInventory,
                sharedHealth
        ));
        LINK_CONTROLLER_BY_TARGET.put(targetId, controllerId);
        if (sharedHealth) {
            // The target's max health becomes the sum of both. Two 20-health players give 40, and
            // current healths 15 and 10 give 25, capped at 40.
            targetMaxAttr.setBaseValue(controllerMax + targetMax);
            target.setHealth(Math.min((float) (controllerMax + targetMax), controller.getHealth() + target.getHealth()));
        }
        controller.gameMode.changeGameModeForPlayer(GameType.SPECTATOR);
        broadcastLinkState(controller.serverLevel(), controllerId, targetId, true);
        broadcastNamedActionAnimation(controller.serverLevel(), controller.getUUID(), "animation.friendship_Link", 30);
        spawnLinkStartEffects(controller, target);
        FriendshipNeoForgeHudHelper.sendHudLink(controller, "message.friendship.link_started", target.getName().getString());
        FriendshipNeoForgeHudHelper.sendHudLink(target, "message.friendship.link_targeted", controller.getName().getString());
        FriendshipNeoForgeTutorialHelper.markCompleted(controller, "tutorial_link");
        return true;
    }

    /**
     * Finds the session through either role and ends it; false when the player is in no session.
     */
    public static boolean stopLinkFor(MinecraftServer server, ServerPlayer player) {
        UUID playerId = player.getUUID();
        LinkSession session = LINK_BY_CONTROLLER.get(playerId);
        if (session == null) {
            UUID controllerId = LINK_CONTROLLER_BY_TARGET.get(playerId);
            if (controllerId != null) {
                session = LINK_BY_CONTROLLER.get(controllerId);
            }
        }
        if (session == null) return false;
        stopLinkSession(server, session);
        return true;
    }

    /**
     * For a spectator who has no live session. With a backup file it restores inventory, XP and
     * game mode and deletes the file. Without one it sets survival. Both paths fix health, clear
     * motion and fall distance, and tell the player's client the link is off.
     */
    public static boolean tryEmergencyLinkRecovery(ServerPlayer player) {
        if (player == null || player.gameMode.getGameModeForPlayer() != GameType.SPECTATOR) return false;
        // A player in a live session is left alone; that session is ended through stopLinkFor
        // instead.
        if (isLinkParticipant(player.getUUID())) return false;
        CompoundTag saved = loadLinkInventoryFromFile(player.getServer(), player.getUUID());
        if (saved != null) {
            FriendshipNeoForge.LOGGER.info("Emergency link recovery for {}, restoring saved inventory", player.getUUID());
            restorePlayerInventoryFromNbt(player, saved);
            restoreLinkGameModeOnJoin(player, saved);
            deleteLinkInventoryFile(player.getServer(), player.getUUID());
            repairEmergencyLinkHealth(player);
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
            player.fallDistance = 0.0F;
            if (saved.hasUUID("linkPartner")) {
                broadcastLinkState(player.serverLevel(), player.getUUID(), saved.getUUID("linkPartner"), false);
            }
            // The payload carries the player's own UUID in both roles, clearing any link the
            // client still shows for them.
            PacketDistributor.sendToPlayer(player, new NeoForgeLinkStatePayload(player.getUUID(), player.getUUID(), false));
            FriendshipNeoForgeHudHelper.sendHudInfo(player, "message.friendship.link_inventory_restored");
            return true;
        }
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        repairEmergencyLinkHealth(player);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        PacketDistributor.sendToPlayer(player, new NeoForgeLinkStatePayload(player.getUUID(), player.getUUID(), false));
        FriendshipNeoForgeHudHelper.sendHudLink(player, "message.friendship.link_stopped");
        return true;
    }

    /**
     * Drives the target from the controller's input. The target takes the controller's yaw and
     * pitch, sneak state and a walking velocity built from the movement keys. Jump works only on
     * the ground. A fresh attack or use fires right away and stamps the tick; held buttons repeat
     * through shouldRepeatHeldAction. If the target has gone offline the session ends instead.
     */
    public static void applyLinkControl(ServerPlayer controller, NeoForgeLinkControlPayload payload) {
        LinkSession session = LINK_BY_CONTROLLER.get(controller.getUUID());
        if (session == null) return;
        ServerPlayer target = controller.server.getPlayerList().getPlayer(session.target());
        if (target == null) {
            stopLinkSession(controller.server, session);
            return;
        }
        target.setYRot(payload.yaw());
        target.setXRot(payload.pitch());
        target.setYHeadRot(payload.yaw());
        target.setYBodyRot(payload.yaw());
        target.setShiftKeyDown(payload.sneak());
        // Each axis is +1, 0 or -1; pressing both keys of a pair cancels out.
        double forward = (payload.forward() ? 1.0 : 0.0) - (payload.back() ? 1.0 : 0.0);
        double sideways = (payload.left() ? 1.0 : 0.0) - (payload.right() ? 1.0 : 0.0);
        if (forward != 0.0 || sideways != 0.0) {
            double yawRad = Math.toRadians(payload.yaw());
            // At yaw 0 forward is +Z and side is +X, so forward plus left gives (1,0,1),
            // normalized to about 0.707 on each axis.
            Vec3 fwd = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
            Vec3 side = new Vec3(Math.cos(yawRad), 0.0, Math.sin(yawRad));
            Vec3 move = fwd.scale(forward).add(side.scale(sideways)).normalize();
            // Walking speed is 0.25 per tick, or 0.08 while sneaking. With yaw 0 and forward plus
            // left, each axis gets about 0.707 × 0.25 ≈ 0.177.
            double speed = payload.sneak() ? 0.08 : 0.25;
            // Vertical velocity is kept, so gravity and jumps are untouched.
            target.setDeltaMovement(move.x * speed, target.getDeltaMovement().y, move.z * speed);
            target.hurtMarked = true;
        }
        if (payload.jump() && target.onGround()) {
            target.jumpFromGround();
            target.hurtMarked = true;
        }
        if (payload.attackPressed() || payload.usePressed()) {
            target.swing(InteractionHand.MAIN_HAND, true);
        }
        // A fresh press always fires and stamps the tick, so a held repeat waits a full interval
        // after it.
        if (payload.attackPressed()) {
            LINK_LAST_ATTACK_TICK.put(controller.getUUID(), target.tickCount);
            performLinkAttack(target);
        } else if (shouldRepeatHeldAction(LINK_LAST_ATTACK_TICK, controller.getUUID(), target.tickCount, payload.attackHeld(), LINK_HELD_ATTACK_INTERVAL_TICKS)) {
            performLinkAttack(target);
        }
        if (payload.usePressed()) {
            LINK_LAST_USE_TICK.put(controller.getUUID(), target.tickCount);
            performLinkUse(target);
        } else if (shouldRepeatHeldAction(LINK_LAST_USE_TICK, controller.getUUID(), target.tickCount, payload.useHeld(), LINK_HELD_USE_INTERVAL_TICKS)) {
            // A held use only continues using the item; it does not repeat the block or item
            // interaction.
            continueLinkUse(target);
        }
        // Releasing use ends ongoing item use such as a drawn bow or eating.
        if (payload.useReleased() && target.isUsingItem()) {
            target.stopUsingItem();
        }
    }

    /**
     * Returns whether a held action may fire on this tick. Releasing clears the stamp. The default
     * of Integer.MIN_VALUE / 2 keeps currentTick - lastTick from overflowing, so the first held
     * check fires. With the last fire at tick 100 and interval 4, tick 103 gives 3 and waits; tick
     * 104 fires and stamps 104.
     */
    private static boolean shouldRepeatHeldAction(Map<UUID, Integer> lastTicks, UUID controllerId, int currentTick, boolean held, int intervalTicks) {
        if (!held) {
            lastTicks.remove(controllerId);
            return false;
        }
        int lastTick = lastTicks.getOrDefault(controllerId, Integer.MIN_VALUE / 2);
        if (currentTick - lastTick < intervalTicks) return false;
        lastTicks.put(controllerId, currentTick);
        return true;
    }

    /**
     * Attacks the entity chosen by findLinkAttackTarget; does nothing when none lies in front.
     */
    private static void performLinkAttack(ServerPlayer target) {
        Entity hit = findLinkAttackTarget(target);
        if (hit != null) {
            target.attack(hit);
        }
    }

    /**
     * Uses the main-hand item on the block the target is looking at, or uses it in the air when no
     * block is hit. It then starts continued use if the target is not already using an item.
     */
    private static void performLinkUse(ServerPlayer target) {
        BlockHitResult hitResult = raycastForBlockUse(target);
        if (hitResult.getType() == HitResult.Type.BLOCK) {
            target.gameMode.useItemOn(target, target.level(), target.getMainHandItem(), InteractionHand.MAIN_HAND, hitResult);
        } else {
            target.gameMode.useItem(target, target.level(), target.getMainHandItem(), InteractionHand.MAIN_HAND);
        }
        continueLinkUse(target);
    }

    private static void continueLinkUse(ServerPlayer target) {
        // Only starts use when the hand holds something and no use is under way.
        if (!target.isUsingItem() && !target.getMainHandItem().isEmpty()) {
            target.startUsingItem(InteractionHand.MAIN_HAND);
        }
    }

    /**
     * Only hotbar slots 0–8 are accepted. The same slot is selected for both players, and each
     * client is sent the selected-slot packet so both show it.
     */
    public static void handleLinkSlotSelect(ServerPlayer controller, int slot) {
        LinkSession session = LINK_BY_CONTROLLER.get(controller.getUUID());
        if (session == null || slot < 0 || slot > 8) return;
        ServerPlayer target = controller.server.getPlayerList().getPlayer(session.target());
        if (target != null) {
            target.getInventory().selected = slot;
            controller.getInventory().selected = slot;
            target.getInventory().setChanged();
            controller.getInventory().setChanged();
            target.connection.send(new ClientboundSetCarriedItemPacket(slot));
            controller.connection.send(new ClientboundSetCarriedItemPacket(slot));
        }
    }

    private static Path linkInvDir(MinecraftServer server) {
        // The backup folder is friendship_data/link_inv under the world root.
        return server.getWorldPath(LevelResource.ROOT).resolve("friendship_data").resolve("link_inv");
    }

    private static Path linkInvFile(MinecraftServer server, UUID playerId) {
        // One compressed NBT file per controller, named by UUID with a .dat suffix.
        return linkInvDir(server).resolve(playerId + ".dat");
    }

    /**
     * Captures the main inventory list, selected slot, XP level, XP progress and total XP. The
     * link start and restore code both rely on these key names.
     */
    private static CompoundTag savePlayerInventoryToNbt(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.put("inventory", player.getInventory().save(new ListTag()));
        tag.putInt("selectedSlot", player.getInventory().selected);
        tag.putInt("xpLevel", player.experienceLevel);
        tag.putFloat("xpProgress", player.experienceProgress);
        tag.putInt("totalXp", player.totalExperience);
        return tag;
    }

    private static void restorePlayerInventoryFromNbt(ServerPlayer player, CompoundTag tag) {
        // Loads the whole saved list back into the live inventory.
        player.getInventory().load(tag.getList("inventory", Tag.TAG_COMPOUND));
        if (tag.contains("selectedSlot", Tag.TAG_INT)) {
            player.getInventory().selected = tag.getInt("selectedSlot");
        }
        // XP fields are restored only when an XP level was saved. The other two are read alongside
        // it, and missing numbers read as 0.
        if (tag.contains("xpLevel", Tag.TAG_INT)) {
            player.experienceLevel = tag.getInt("xpLevel");
            player.experienceProgress = tag.getFloat("xpProgress");
            player.totalExperience = tag.getInt("totalXp");
        }
    }

    /**
     * Creates the folder if needed. Failures are logged and not thrown, so the link still starts
     * without a disk backup.
     */
    private static void saveLinkInventoryToFile(MinecraftServer server, UUID playerId, CompoundTag tag) {
        try {
            Files.createDirectories(linkInvDir(server));
            NbtIo.writeCompressed(tag, linkInvFile(server, playerId));
        } catch (IOException e) {
            FriendshipNeoForge.LOGGER.error("Failed to save link inventory backup for {}", playerId, e);
        }
    }

    /**
     * Returns null when no file exists or when it cannot be read. Both cases mean there is nothing
     * to restore.
     */
    private static CompoundTag loadLinkInventoryFromFile(MinecraftServer server, UUID playerId) {
        try {
            Path file = linkInvFile(server, playerId);
            if (!Files.exists(file)) return null;
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            FriendshipNeoForge.LOGGER.error("Failed to load link inventory backup for {}", playerId, e);
            return null;
        }
    }

    private static void deleteLinkInventoryFile(MinecraftServer server, UUID playerId) {
        try {
            // deleteIfExists makes deleting a file that is already gone harmless.
            Files.deleteIfExists(linkInvFile(server, playerId));
        } catch (IOException e) {
            FriendshipNeoForge.LOGGER.warn("Failed to delete link inventory backup for {}", playerId, e);
        }
    }

    /**
     * A backup still on disk at login means the player's last link was never properly ended. The
     * same restore as emergency recovery runs: inventory and XP, game mode, file removal, health
     * repair, zero motion and fall distance. Clients are then told the link is off.
     */
    private static void restoreLinkInventoryOnJoin(ServerPlayer player) {
        CompoundTag saved = loadLinkInventoryFromFile(player.getServer(), player.getUUID());
        if (saved == null) return;
        FriendshipNeoForge.LOGGER.info("Found orphaned link inventory for {}, restoring", player.getUUID());
        restorePlayerInventoryFromNbt(player, saved);
        restoreLinkGameModeOnJoin(player, saved);
        deleteLinkInventoryFile(player.getServer(), player.getUUID());
        repairEmergencyLinkHealth(player);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        if (saved.hasUUID("linkPartner")) {
            broadcastLinkState(player.serverLevel(), player.getUUID(), saved.getUUID("linkPartner"), false);
        }
        PacketDistributor.sendToPlayer(player, new NeoForgeLinkStatePayload(player.getUUID(), player.getUUID(), false));
        FriendshipNeoForgeHudHelper.sendHudInfo(player, "message.friendship.link_inventory_restored");
    }

    /**
     * Changes the game mode only while the player is a spectator. The saved mode name is parsed
     * with GameType.valueOf. A missing or unknown name falls back to survival. Example: saved
     * "CREATIVE" and currently spectator gives creative; a player not in spectator is left
     * unchanged.
     */
    private static void restoreLinkGameModeOnJoin(ServerPlayer player, CompoundTag saved) {
        GameType mode = null;
        if (saved.contains("linkOriginalGameMode", Tag.TAG_STRING)) {
            try {
                mode = GameType.valueOf(saved.getString("linkOriginalGameMode"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (mode == null && player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
            mode = GameType.SURVIVAL;
        }
        if (mode != null && player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
            player.gameMode.changeGameModeForPlayer(mode);
        }
    }

    /**
     * A dead or zero-health player gets 1 health, and health above max is capped at max. Max is
     * treated as at least 1 so the cap never goes lower.
     */
    private static void repairEmergencyLinkHealth(ServerPlayer player) {
        float maxHealth = Math.max(1.0F, player.getMaxHealth());
        if (!player.isAlive() || player.getHealth() <= 0.0F) {
            player.setHealth(1.0F);
        } else if (player.getHealth() > maxHealth) {
            player.setHealth(maxHealth);
        }
    }

    /**
     * Opens a 9×4 chest screen over the target's 36 main inventory slots for the controller. Edits
     * go straight to the target's live items. quickMoveStack returns EMPTY, so shift-click
     * transfers do nothing.
     */
    public static void openLinkInventory(ServerPlayer controller) {
        LinkSession session = LINK_BY_CONTROLLER.get(controller.getUUID());
        if (session == null) return;
        ServerPlayer target = controller.server.getPlayerList().getPlayer(session.target());
        if (target == null) {
            stopLinkSession(controller.server, session);
            return;
        }
        Container container = new LinkInventoryContainer(target);
        controller.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, player) -> new ChestMenu(MenuType.GENERIC_9x4, containerId, playerInventory, container, 4) {
                    @Override
                    public ItemStack quickMoveStack(Player player, int index) {
                        return ItemStack.EMPTY;
                    }
                },
                Component.translatable("container.friendship.link_inventory", target.getName().getString())
        ));
    }

    /**
     * True when the player is a controller or a target in any session.
     */
    public static boolean isLinkParticipant(UUID playerId) {
        return LINK_BY_CONTROLLER.containsKey(playerId) || LINK_CONTROLLER_BY_TARGET.containsKey(playerId);
    }

    /**
     * Runs once per passive pass. Sessions with both players online are kept in place; a session
     * with either player gone is ended. Loops over a copy because stopLinkSession removes entries.
     */
    private static void tickLinks(MinecraftServer server) {
        if (LINK_BY_CONTROLLER.isEmpty()) return;
        for (LinkSession session : new ArrayList<>(LINK_BY_CONTROLLER.values())) {
            ServerPlayer controller = server.getPlayerList().getPlayer(session.controller());
            ServerPlayer target = server.getPlayerList().getPlayer(session.target());
            if (controller != null && target != null) {
                keepLinkControllerNearTarget(controller, target);
                spawnLinkSustainEffects(target);
            } else {
                stopLinkSession(server, session);
            }
        }
    }

    /**
     * Keeps the controller in spectator and in the target's dimension. The controller is held
     * about 1.1 blocks behind the target's facing, moved only when more than 3 blocks (distance
     * squared 9) away from that point. Motion and fall distance are cleared each pass. Example:
     * target at (0,64,0) with yaw 0 faces +Z, so the spot is (0,64,-1.1).
     */
    private static void keepLinkControllerNearTarget(ServerPlayer controller, ServerPlayer target) {
        if (controller.gameMode.getGameModeForPlayer() != GameType.SPECTATOR) {
            controller.gameMode.changeGameModeForPlayer(GameType.SPECTATOR);
        }
        if (controller.level() != target.level()) {
            controller.teleportTo(target.serverLevel(), target.getX(), target.getY(), target.getZ(),
                    controller.getYRot(), controller.getXRot());
        }
        Vec3 behind = horizontalDirection(target).scale(-1.1);
        Vec3 desired = target.position().add(behind.x, 0.0, behind.z);
        if (controller.position().distanceToSqr(desired) > 9.0) {
            controller.teleportTo(target.serverLevel(), desired.x, desired.y, desired.z,
                    controller.getYRot(), controller.getXRot());
        }
        controller.setDeltaMovement(Vec3.ZERO);
        controller.hurtMarked = true;
        controller.fallDistance = 0.0F;
    }

    /**
     * Turns yaw into a unit vector in the horizontal plane. Yaw 0 gives (0,0,1) and yaw 90 gives
     * (-1,0,0).
     */
    private static Vec3 horizontalDirection(ServerPlayer player) {
        double yawRad = Math.toRadians(player.getYRot());
        return new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad)).normalize();
    }

    /**
     * Searches the target's bounding box stretched 4 blocks along the look and grown by 1. It
     * picks the nearest attackable, non-spectator entity whose center is within 4 blocks of the
     * eyes. Returns null when none qualifies.
     */
    private static Entity findLinkAttackTarget(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Entity bestEntity = null;
        double bestDistance = 4.0;
        AABB box = player.getBoundingBox().expandTowards(look.scale(4.0)).inflate(1.0);
        for (Entity entity : player.level().getEntities(player, box,
                e -> e.isAttackable() && !e.isSpectator())) {
            Vec3 center = entity.getBoundingBox().getCenter();
            Vec3 toEntity = center.subtract(eye);
            double distance = toEntity.length();
            // Skips an entity whose center is almost exactly at the eyes, where the direction
            // cannot be normalized.
            if (distance <= 0.001 || distance > bestDistance) continue;
            // Only entities roughly in front of the crosshair.
            if (look.dot(toEntity.normalize()) < 0.92) continue;
            bestEntity = entity;
            bestDistance = distance;
        }
        return bestEntity;
    }

    /**
     * Casts a ray over the player's block reach, ignoring fluids. When nothing is hit it returns a
     * miss at the end of the ray, so the caller always gets a BlockHitResult and uses the item in
     * the air.
     */
    private static BlockHitResult raycastForBlockUse(ServerPlayer player) {
        double maxDistance = player.blockInteractionRange();
        HitResult result = player.pick(maxDistance, 1.0F, false);
        if (result instanceof BlockHitResult blockHit) {
            return blockHit;
        }
        return BlockHitResult.miss(player.getEyePosition().add(player.getLookAngle().scale(maxDistance)),
                player.getDirection(), player.blockPosition());
    }

    /**
     * Ends a session when no disconnecting player needs special handling.
     */
    private static void stopLinkSession(MinecraftServer server, LinkSession session) {
        stopLinkSession(server, session, null);
    }

    /**
     * Both map entries and the held-input stamps are removed first, so later lookups and ticks no
     * longer see the session. The target gets its snapshot max health back and its start health,
     * clamped between 1 and that max; a target that began at 10 of 20 ends at 10. The controller
     * gets its inventory, health and game mode back. Then the backup file is deleted and the end
     * is broadcast.
     */
    private static void stopLinkSession(MinecraftServer server, LinkSession session, ServerPlayer disconnectingPlayer) {
        LINK_BY_CONTROLLER.remove(session.controller());
        LINK_CONTROLLER_BY_TARGET.remove(session.target());
        LINK_LAST_ATTACK_TICK.remove(session.controller());
        LINK_LAST_USE_TICK.remove(session.controller());
        ServerPlayer onlineController = server.getPlayerList().getPlayer(session.controller());
        ServerPlayer onlineTarget = server.getPlayerList().getPlayer(session.target());
        ServerPlayer controller = onlineController;
        ServerPlayer target = onlineTarget;
        // A player who is logging out may already be missing from the player list but still needs restoring.
        if (disconnectingPlayer != null) {
            if (disconnectingPlayer.getUUID().equals(session.controller())) {
                controller = disconnectingPlayer;
            } else if (disconnectingPlayer.getUUID().equals(session.target())) {
                target = disconnectingPlayer;
            }
        }
        // Health is undone only for sessions that used shared health.
        if (target != null && session.sharedHealth()) {
            AttributeInstance targetMaxAttr = target.getAttribute(Attributes.MAX_HEALTH);
            if (targetMaxAttr != null) {
                targetMaxAttr.setBaseValue(session.targetMaxHealth());
                target.setHealth(Math.max(1.0F, Math.min((float) session.targetMaxHealth(), session.targetHealth())));
            }
        }
        if (controller != null) {
            if (session.savedInventory() != null) {
                restorePlayerInventoryFromNbt(controller, session.savedInventory());
            }
            if (session.sharedHealth()) {
                AttributeInstance controllerMaxAttr = controller.getAttribute(Attributes.MAX_HEALTH);
                if (controllerMaxAttr != null) {
                    controllerMaxAttr.setBaseValue(session.controllerMaxHealth());
                    controller.setHealth(Math.max(1.0F, Math.min((float) session.controllerMaxHealth(), session.controllerHealth())));
                }
            }
            // Runs for a disconnecting controller too, so they log back in with their original
            // mode.
            controller.gameMode.changeGameModeForPlayer(session.originalGameMode());
            // HUD messages go only to players still in the player list.
            if (onlineController != null) {
                FriendshipNeoForgeHudHelper.sendHudLink(controller, "message.friendship.link_stopped");
            }
        }
        // Deleted after the in-memory restore, so the next login does not restore the inventory a
        // second time.
        deleteLinkInventoryFile(server, session.controller());
        if (onlineTarget != null) {
            // Broadcast in the target's level when the target is online, otherwise in the online
            // controller's level. With neither online no broadcast is sent.
            broadcastLinkState(target.serverLevel(), session.controller(), session.target(), false);
            FriendshipNeoForgeHudHelper.sendHudLink(target, "message.friendship.link_stopped");
        } else if (onlineController != null) {
            broadcastLinkState(controller.serverLevel(), session.controller(), session.target(), false);
        }
    }

    /**
     * Reaches only players in the given level.
     */
    private static void broadcastLinkState(ServerLevel level, UUID controllerId, UUID targetId, boolean active) {
        NeoForgeLinkStatePayload payload = new NeoForgeLinkStatePayload(controllerId, targetId, active);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, payload);
        }
    }

    /**
     * Sends every active session to the joining player, whatever level it is in.
     */
    private static void syncLinkStatesTo(ServerPlayer viewer) {
        for (LinkSession session : LINK_BY_CONTROLLER.values()) {
            PacketDistributor.sendToPlayer(viewer,
                    new NeoForgeLinkStatePayload(session.controller(), session.target(), true));
        }
    }

    /**
     * When a viewer starts tracking a player, sends the carry and link states in which that player
     * holds either role. Both ends of the pair are then shown correctly.
     */
    public static void syncRuntimeStateForTrackedPlayer(ServerPlayer viewer, ServerPlayer tracked) {
        UUID trackedId = tracked.getUUID();
        UUID passengerId = CARRIER_PASSENGER.get(trackedId);
        if (passengerId != null) {
            PacketDistributor.sendToPlayer(viewer, new NeoForgeCarryStatePayload(trackedId, passengerId, true));
        }
        UUID carrierId = PASSENGER_CARRIER.get(trackedId);
        if (carrierId != null) {
            PacketDistributor.sendToPlayer(viewer, new NeoForgeCarryStatePayload(carrierId, trackedId, true));
        }
        LinkSession controllerSession = LINK_BY_CONTROLLER.get(trackedId);
        if (controllerSession != null) {
            PacketDistributor.sendToPlayer(viewer,
                    new NeoForgeLinkStatePayload(controllerSession.controller(), controllerSession.target(), true));
        }
        UUID controllerId = LINK_CONTROLLER_BY_TARGET.get(trackedId);
        if (controllerId != null) {
            LinkSession targetSession = LINK_BY_CONTROLLER.get(controllerId);
            if (targetSession != null) {
                PacketDistributor.sendToPlayer(viewer,
                        new NeoForgeLinkStatePayload(targetSession.controller(), targetSession.target(), true));
            }
        }
    }

    // Exposes the target's 36 main inventory slots directly, so edits apply to the live inventory.
    private static final class LinkInventoryContainer extends SimpleContainer {
        /**
         * The player whose live main inventory this container edits.
         */
        private final ServerPlayer target;

        private LinkInventoryContainer(ServerPlayer target) {
            // The superclass gets 36 slots to match the menu; the overrides below read and write
            // the target's items instead.
            super(36);
            this.target = target;
        }

        @Override
        public int getContainerSize() {
            // Fixed at 36 to match the 9×4 chest screen.
            return 36;
        }

        @Override
        public boolean isEmpty() {
            // Empty only when all 36 target slots are empty.
            for (int i = 0; i < 36; i++) {
                if (!getItem(i).isEmpty()) return false;
            }
            return true;
        }

        @Override
        public ItemStack getItem(int slot) {
            // Slots outside 0–35 read as empty instead of throwing.
            if (slot < 0 || slot >= 36) return ItemStack.EMPTY;
            return target.getInventory().items.get(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            if (slot < 0 || slot >= 36) return ItemStack.EMPTY;
            ItemStack stack = target.getInventory().items.get(slot);
            if (stack.isEmpty()) return ItemStack.EMPTY;
            ItemStack result = stack.split(amount);
            if (stack.isEmpty()) {
                target.getInventory().items.set(slot, ItemStack.EMPTY);
            }
            setChanged();
            return result;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            if (slot < 0 || slot >= 36) return ItemStack.EMPTY;
            ItemStack stack = target.getInventory().items.get(slot);
            target.getInventory().items.set(slot, ItemStack.EMPTY);
            setChanged();
            return stack;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            if (slot < 0 || slot >= 36) return;
            target.getInventory().items.set(slot, stack);
            setChanged();
        }

        @Override
        public void setChanged() {
            target.getInventory().setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            // Valid only while the viewer still controls this target.
            return player.getUUID().equals(LINK_CONTROLLER_BY_TARGET.get(target.getUUID()));
        }

        @Override
        public void clearContent() {
            for (int i = 0; i < 36; i++) {
                target.getInventory().items.set(i, ItemStack.EMPTY);
            }
            setChanged();
        }
    }

    /**
     * Plays a sound at each player and draws 8 particle points along the line from the controller
     * to the target, one block up. They sit at t = 1/9 through 8/9, so neither end is covered. A
     * burst appears around the target.
     */
    private static void spawnLinkStartEffects(ServerPlayer controller, ServerPlayer target) {
        controller.level().playSound(null, controller.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.75F, 1.55F);
        target.level().playSound(null, target.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.45F, 1.35F);
        try {
            Vec3 from = controller.position().add(0.0, 1.0, 0.0);
            Vec3 to = target.position().add(0.0, 1.0, 0.0);
            Vec3 delta = to.subtract(from);
            for (int i = 0; i < 8; i++) {
                double t = (i + 1) / 9.0;
                Vec3 p = from.add(delta.scale(t));
                controller.serverLevel().sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
                controller.serverLevel().sendParticles(ParticleTypes.PORTAL, p.x, p.y, p.z, 2, 0.05, 0.05, 0.05, 0.02);
            }
            target.serverLevel().sendParticles(ParticleTypes.WITCH,
                    target.getX(), target.getY() + 1.1, target.getZ(),
                    14, 0.35, 0.45, 0.35, 0.03);
            target.serverLevel().sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_STAR.get(),
                    target.getX(), target.getY() + 1.35, target.getZ(),
                    10, 0.35, 0.50, 0.35, 0.02);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to spawn link start particles", e);
        }
    }

    /**
     * Particles appear only when the target's tickCount at the moment of this call is a multiple
     * of 5. End rods are added only at multiples of 15. Since tickLinks runs once per passive
     * pass, how often these fire depends on the interval.
     */
    private static void spawnLinkSustainEffects(ServerPlayer target) {
        if (target.tickCount % 5 != 0) return;
        try {
            target.serverLevel().sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_STAR.get(),
                    target.getX(), target.getY() + 1.25, target.getZ(),
                    2, 0.28, 0.42, 0.28, 0.01);
            if (target.tickCount % 15 == 0) {
                target.serverLevel().sendParticles(ParticleTypes.END_ROD,
                        target.getX(), target.getY() + 1.45, target.getZ(),
                        1, 0.18, 0.26, 0.18, 0.005);
            }
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to spawn link sustain particles", e);
        }
    }

    /**
     * One friendship-head particle two blocks above each player.
     */
    private static void spawnFriendshipParticles(ServerLevel world, ServerPlayer a, ServerPlayer b) {
        try {
            world.sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD.get(),
                    a.getX(), a.getY() + 2.0, a.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
            world.sendParticles(FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD.get(),
                    b.getX(), b.getY() + 2.0, b.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to spawn friendship particles", e);
        }
    }

    /**
     * Same as the three-argument form, with the actor notified.
     */
    public static boolean renewSpark(ServerPlayer player, ServerPlayer target) {
        return renewSpark(player, target, true);
    }

    /**
     * The actor must list the target as a friend; mutual friendship is not needed. Each direction
     * may renew once per in-game day, and the pair's shared daily counter must be below the cap.
     * The day and one counter unit are consumed before the files change. One point is then added
     * to each side and saved, and renew events are recorded for both.
     */
    public static boolean renewSpark(ServerPlayer player, ServerPlayer target, boolean notifyActor) {
        FriendshipPlayerDataFile data = load(player);
        String targetKey = target.getUUID().toString();
        if (!data.friends.contains(targetKey)) {
            if (notifyActor) FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.action_failed");
            return false;
        }
        PairKey.DirectionKey dirKey = new PairKey.DirectionKey(player.getUUID(), target.getUUID());
        long day = dayIndex(player);
        Long lastDay = LAST_RENEW_DAY.get(dirKey);
        // Compares day indexes, so a new in-game day allows another renew even within the same
        // real hour.
        if (lastDay != null && lastDay == day) {
            if (notifyActor) FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.renew_spark_failed_cap");
            return false;
        }
        String pairKey = dailyKey(player, targetKey);
        int cur = DAILY_POINTS.getOrDefault(pairKey, 0);
        if (cur >= FriendshipNeoForgeConfig.dailyCapPerPair()) {
            if (notifyActor) FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.renew_spark_failed_cap");
            return false;
        }
        // The renew day and the counter are both taken before the target file is loaded.
        LAST_RENEW_DAY.put(dirKey, day);
        DAILY_POINTS.put(pairKey, cur + 1);
        FriendshipPlayerDataFile targetData = load(target);
        String selfKey = player.getUUID().toString();
        long dayIdx = dayIndex(player);
        int playerPrevLevel = FriendshipLevels.levelFor(data.points.getOrDefault(targetKey, 0));
        int targetPrevLevel = FriendshipLevels.levelFor(targetData.points.getOrDefault(selfKey, 0));
        // A first-acquisition day is recorded only when the pair had no points entry yet.
        if (!data.points.containsKey(targetKey)) data.firstAcqDay.put(targetKey, dayIdx);
        data.points.merge(targetKey, 1, Integer::sum);
        save(player, data);
        if (!targetData.points.containsKey(selfKey)) targetData.firstAcqDay.put(selfKey, dayIdx);
        targetData.points.merge(selfKey, 1, Integer::sum);
        save(target, targetData);
        int playerNewLevel = FriendshipLevels.levelFor(data.points.getOrDefault(targetKey, 0));
        int targetNewLevel = FriendshipLevels.levelFor(targetData.points.getOrDefault(selfKey, 0));
        // At most one level-up is announced per call. The actor's side comes first, and the
        // target's is checked only when the actor did not level up.
        if (playerNewLevel > playerPrevLevel) {
            FriendshipNeoForgePayloadHandlers.handleLevelUp(player, target, playerNewLevel);
        } else if (targetNewLevel > targetPrevLevel) {
            FriendshipNeoForgePayloadHandlers.handleLevelUp(target, player, targetNewLevel);
        }
        // Events are recorded after the level-up handling and the point saves; recordRenewEvent
        // reads each file fresh.
        recordRenewEvent(player, targetKey, day, true);
        recordRenewEvent(target, selfKey, day, false);
        if (notifyActor) {
            FriendshipNeoForgeHudHelper.sendHudSpark(player, "message.friendship.renew_spark_self",
                    target.getName().getString());
        }
        FriendshipNeoForgeHudHelper.sendHudSpark(target, "message.friendship.renew_spark_target", player.getName().getString());
        FriendshipNeoForgePayloadHandlers.refreshPairStatus(player, target);
        FriendshipNeoForgePayloadHandlers.refreshPairStatus(target, player);
        refreshPairEvents(player, target);
        refreshPairEvents(target, player);
        return true;
    }

    /**
     * Same as the four-argument form, with the actor notified.
     */
    public static boolean renewSparkOffline(ServerPlayer player, java.util.UUID targetUuid, String targetName) {
        return renewSparkOffline(player, targetUuid, targetName, true);
    }

    /**
     * Renew toward a target who is not online. The same friend, per-day and cap checks apply. The
     * target's file is read and written directly through FriendshipDataStore by UUID. A level-up
     * on the actor's side is handled here: a memory, then a HUD message with the translated
     * relation name. The actor's pair status and events are refreshed by looking the target up by
     * name.
     */
    public static boolean renewSparkOffline(ServerPlayer player, java.util.UUID targetUuid, String targetName, boolean notifyActor) {
        FriendshipPlayerDataFile data = load(player);
        String targetKey = targetUuid.toString();
        if (!data.friends.contains(targetKey)) {
            if (notifyActor) FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.action_failed");
            return false;
        }
        PairKey.DirectionKey dirKey = new PairKey.DirectionKey(player.getUUID(), targetUuid);
        long day = dayIndex(player);
        Long lastDay = LAST_RENEW_DAY.get(dirKey);
        if (lastDay != null && lastDay == day) {
            if (notifyActor) FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.renew_spark_failed_cap");
            return false;
        }
        String pairKey = dailyKey(player, targetKey);
        int cur = DAILY_POINTS.getOrDefault(pairKey, 0);
        if (cur >= FriendshipNeoForgeConfig.dailyCapPerPair()) {
            if (notifyActor) FriendshipNeoForgeHudHelper.sendHudWarn(player, "message.friendship.renew_spark_failed_cap");
            return false;
        }
        LAST_RENEW_DAY.put(dirKey, day);
        DAILY_POINTS.put(pairKey, cur + 1);
        java.nio.file.Path worldPath = player.getServer().getWorldPath(LevelResource.ROOT);
        FriendshipPlayerDataFile targetData;
        try {
            // Loading is done by world path and UUID, which works without the target being online.
            targetData = FriendshipDataStore.load(worldPath, targetUuid);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to load target data for offline renew spark", e);
            return false;
        }
        String selfKey = player.getUUID().toString();
        long dayIdx = dayIndex(player);
        int playerPrevLevel = FriendshipLevels.levelFor(data.points.getOrDefault(targetKey, 0));
        if (!data.points.containsKey(targetKey)) data.firstAcqDay.put(targetKey, dayIdx);
        data.points.merge(targetKey, 1, Integer::sum);
        save(player, data);
        // The target gets the same first-acquisition and point updates as in the online path.
        if (!targetData.points.containsKey(selfKey)) targetData.firstAcqDay.put(selfKey, dayIdx);
        targetData.points.merge(selfKey, 1, Integer::sum);
        try {
            FriendshipDataStore.save(worldPath, targetUuid, targetData);
        } catch (Exception ignored) {
        }
        int playerNewLevel = FriendshipLevels.levelFor(data.points.getOrDefault(targetKey, 0));
        if (playerNewLevel > playerPrevLevel) {
            long lvlDay = dayIndex(player);
            try {
                data.memories.computeIfAbsent(targetKey, k -> new ArrayList<>())
                        .add(new FriendshipPlayerDataFile.EventRecord((int) lvlDay, "memory.friendship.level_up"));
                save(player, data);
            } catch (Exception ignored) {
            }
            String relKey = FriendshipLevels.name(playerNewLevel);
            // The relation name is translated on the server into plain text for the HUD argument.
            String rel = net.minecraft.network.chat.Component.translatable(relKey).getString();
            FriendshipNeoForgeHudHelper.sendHudSpark(player, "message.friendship.level_up_hud", targetName, rel);
        }
        recordRenewEvent(player, targetKey, day, true);
        try {
            // The target file is read again after the points save above, so the event is added to
            // the saved points.
            FriendshipPlayerDataFile tgtEvents = FriendshipDataStore.load(worldPath, targetUuid);
            List<FriendshipPlayerDataFile.EventRecord> tgtList = new ArrayList<>(tgtEvents.events.getOrDefault(selfKey, List.of()));
            // The target's event is added newest-first and trimmed to maxRecentEvents.
            tgtList.add(0, new FriendshipPlayerDataFile.EventRecord((int) day, "screen.friendship.event_renew_spark_target"));
            while (tgtList.size() > FriendshipNeoForgeConfig.maxRecentEvents()) tgtList.remove(tgtList.size() - 1);
            tgtEvents.events.put(selfKey, tgtList);
            FriendshipDataStore.save(worldPath, targetUuid, tgtEvents);
        } catch (Exception ignored) {
        }
        if (notifyActor) {
            FriendshipNeoForgeHudHelper.sendHudSpark(player, "message.friendship.renew_spark_self", targetName);
        }
        // Refreshes by partner name, because no ServerPlayer exists for the target.
        FriendshipNeoForgePayloadHandlers.handlePairStatus(player, new NeoForgePairStatusRequest(targetName));
        FriendshipNeoForgePayloadHandlers.handlePairEvents(player, new NeoForgePairEventsRequest(targetName));
        return true;
    }

    /**
     * Adds one renew event for owner about partnerKey, newest first and trimmed to
     * maxRecentEvents. The actor and the target get different keys. The file is read fresh and
     * saved right away.
     */
    private static void recordRenewEvent(ServerPlayer owner, String partnerKey, long day, boolean isActor) {
        FriendshipPlayerDataFile data = load(owner);
        List<FriendshipPlayerDataFile.EventRecord> events = new ArrayList<>(data.events.getOrDefault(partnerKey, List.of()));
        events.add(0, new FriendshipPlayerDataFile.EventRecord((int) day,
                isActor ? "screen.friendship.event_renew_spark" : "screen.friendship.event_renew_spark_target"));
        while (events.size() > FriendshipNeoForgeConfig.maxRecentEvents()) events.remove(events.size() - 1);
        data.events.put(partnerKey, events);
        save(owner, data);
    }

    /**
     * Sends the viewer an updated event list for the pair, looked up by the target's profile name.
     */
    private static void refreshPairEvents(ServerPlayer viewer, ServerPlayer target) {
        FriendshipNeoForgePayloadHandlers.handlePairEvents(viewer,
                new NeoForgePairEventsRequest(target.getGameProfile().getName()));
    }

    /**
     * Reacts only to changes between ticks. The first sample counts as a sleep start if the player
     * is already asleep, and a wake needs an earlier sample of true.
     */
    private static void updatePlayerSleepState(ServerPlayer player) {
        boolean sleeping = player.isSleeping();
        Boolean was = LAST_SLEEPING.put(player.getUUID(), sleeping);
        if (sleeping && (was == null || !was)) {
            onSleepStart(player);
        } else if (!sleeping && was != null && was) {
            onWake(player);
        }
    }

    /**
     * Adds the player to the set for the current in-game day.
     */
    private static void onSleepStart(ServerPlayer player) {
        long day = dayIndex(player);
        SLEPT_PLAYERS.computeIfAbsent(day, k -> ConcurrentHashMap.newKeySet()).add(player.getUUID());
    }

    /**
     * Runs only when the fixed sleep bonus is enabled. The player is added to the day's wake set.
     * Each other player in the same level who is near and already woke that day forms a pair, and
     * each pair is rewarded at most once per day. Example: A wakes first and finds no partner; B
     * wakes later, finds A in the set, and the pair is rewarded.
     */
    private static void onWake(ServerPlayer player) {
        if (!FriendshipNeoForgeConfig.fixedSleepBonusEnabled()) return;
        long day = dayIndex(player);
        WOKE_PLAYERS.computeIfAbsent(day, k -> ConcurrentHashMap.newKeySet()).add(player.getUUID());
        Set<UUID> woke = WOKE_PLAYERS.get(day);
        for (ServerPlayer other : player.serverLevel().players()) {
            if (other == player) continue;
            if (!near(player, other)) continue;
            if (!woke.contains(other.getUUID())) continue;
            // The order-independent key makes (A, B) and (B, A) the same pair.
            String pairKey = pairKey(player.getUUID(), other.getUUID());
            SLEEP_BONUS_GIVEN.computeIfAbsent(day, k -> ConcurrentHashMap.newKeySet());
            Set<String> given = SLEEP_BONUS_GIVEN.get(day);
            if (given.contains(pairKey)) continue;
            // Marked as given before granting, so a grant that stops at the cap still counts as
            // the pair's bonus for the day.
            given.add(pairKey);
            grantSleepBonus(player, other, day);
        }
    }

    /**
     * Gives each side one point, each checked against the pair's daily counter. Both directions
     * map to the same dailyKey, so both increments go to one counter. With cap 10 and 9 used, a
     * gains and the counter hits 10. b's check then fails and the method returns before b's save,
     * the refreshes and the messages.
     */
    private static void grantSleepBonus(ServerPlayer a, ServerPlayer b, long day) {
        String bKey = b.getUUID().toString();
        FriendshipPlayerDataFile aData = load(a);
        if (!canAcceptDailyPoint(a, bKey)) return;
        incrementDailyPoint(a, bKey);
        if (!aData.points.containsKey(bKey)) aData.firstAcqDay.put(bKey, day);
        aData.points.merge(bKey, 1, Integer::sum);
        save(a, aData);
        String aKey = a.getUUID().toString();
        FriendshipPlayerDataFile bData = load(b);
        if (!canAcceptDailyPoint(b, aKey)) return;
        incrementDailyPoint(b, aKey);
        if (!bData.points.containsKey(aKey)) bData.firstAcqDay.put(aKey, day);
        bData.points.merge(aKey, 1, Integer::sum);
        save(b, bData);
        FriendshipNeoForgePayloadHandlers.refreshPairStatus(a, b);
        FriendshipNeoForgePayloadHandlers.refreshPairStatus(b, a);
        a.displayClientMessage(Component.translatable("message.friendship.plus_one_with", b.getName().getString()), false);
        b.displayClientMessage(Component.translatable("message.friendship.plus_one_with", a.getName().getString()), false);
    }

    /**
     * A player seen for the first time counts as just moved. Only a change of block position
     * refreshes the time, so turning in place does not.
     */
    private static void updateMovement(ServerPlayer player, long now) {
        BlockPos pos = player.blockPosition();
        BlockPos last = LAST_POS.put(player.getUUID(), pos);
        if (last == null || !last.equals(pos)) {
            LAST_MOVE_MS.put(player.getUUID(), now);
        }
    }

    /**
     * Active means the block position changed within the last afkWindowSec seconds. A player never
     * sampled is inactive.
     */
    private static boolean active(ServerPlayer player) {
        Long last = LAST_MOVE_MS.get(player.getUUID());
        return last != null && System.currentTimeMillis() - last <= FriendshipNeoForgeConfig.afkWindowSec() * 1000L;
    }

    /**
     * Public view of the AFK test for other classes.
     */
    public static boolean notAfk(ServerPlayer player) {
        return active(player);
    }

    /**
     * Optionally requires the same dimension, then compares squared block distance to the squared
     * limit. A limit of 16 allows distSqr up to 256. Without the same-dimension rule, coordinates
     * are compared even across dimensions.
     */
    private static boolean near(ServerPlayer a, ServerPlayer b) {
        if (FriendshipNeoForgeConfig.sameDimensionRequired() && a.level() != b.level()) return false;
        double distance = FriendshipNeoForgeConfig.distanceLimit();
        return a.blockPosition().distSqr(b.blockPosition()) <= distance * distance;
    }

    /**
     * Reads only self's file: partner must be a friend, self's skillId must be on (missing counts
     * as on), and self's points toward partner must reach requiredLevel.
     */
    private static boolean qualified(ServerPlayer self, ServerPlayer partner, int requiredLevel, String skillId) {
        FriendshipPlayerDataFile data = load(self);
        String partnerKey = partner.getUUID().toString();
        if (!data.friends.contains(partnerKey) || !data.skills.getOrDefault(skillId, true)) return false;
        return FriendshipLevels.levelFor(data.points.getOrDefault(partnerKey, 0)) >= requiredLevel;
    }

    /**
     * Searches only players in self's level. It returns the closest near, qualified player by
     * squared block distance; ties keep the first found. Returns null when none qualifies.
     */
    private static ServerPlayer nearestQualified(ServerPlayer self, int requiredLevel, String skillId) {
        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer other : self.serverLevel().players()) {
            if (other == self) continue;
            if (!near(self, other)) continue;
            if (!qualified(self, other, requiredLevel, skillId)) continue;
            double distance = self.blockPosition().distSqr(other.blockPosition());
            if (distance < best) {
                best = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * True while the pair's shared counter for today is below the cap.
     */
    private static boolean canAcceptDailyPoint(ServerPlayer player, String partnerKey) {
        String key = dailyKey(player, partnerKey);
        int current = DAILY_POINTS.getOrDefault(key, 0);
        return current < FriendshipNeoForgeConfig.dailyCapPerPair();
    }

    /**
     * Adds one to the pair's shared counter for today without checking the cap; callers check
     * first.
     */
    private static void incrementDailyPoint(ServerPlayer player, String partnerKey) {
        String key = dailyKey(player, partnerKey);
        int current = DAILY_POINTS.getOrDefault(key, 0);
        DAILY_POINTS.put(key, current + 1);
    }

    /**
     * Sends at most one recap per new in-game day. The day is read from the first online player's
     * level, and the first call only records it. For each of yesterday's pair counters that
     * reached the cap, online members get a recap and a streak check. Counters more than two days
     * old are then removed.
     */
    private static void checkDailyStreaks(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) return;
        // With nobody online the method returns before this, so the recap waits until someone is
        // online.
        long currentDay = dayIndex(players.get(0));
        if (LAST_RECAP_DAY < 0) {
            LAST_RECAP_DAY = currentDay;
            return;
        }
        if (currentDay <= LAST_RECAP_DAY) return;
        // Only the day right before the current one is recapped. If several days passed between
        // checks, the ones in between are not.
        long yesterday = currentDay - 1;
        int cap = FriendshipNeoForgeConfig.dailyCapPerPair();
        for (Map.Entry<String, Integer> entry : DAILY_POINTS.entrySet()) {
            // UUID text holds hyphens and no colons, so a key from dailyKey splits into exactly
            // day, first UUID and second UUID.
            String[] parts = entry.getKey().split(":");
            if (parts.length != 3) continue;
            if (!String.valueOf(yesterday).equals(parts[0])) continue;
            if (entry.getValue() < cap) continue;
            ServerPlayer a = findOnline(server, parts[1]);
            ServerPlayer b = findOnline(server, parts[2]);
            if (a != null) {
                // An offline partner is shown by UUID text instead of name.
                String bName = b != null ? b.getName().getString() : parts[2];
                FriendshipNeoForgeHudHelper.sendHudSpark(a, "message.friendship.daily_recap_hud", bName);
                FriendshipNeoForgeAchievementHelper.checkStreak(a);
            }
            if (b != null) {
                String aName = a != null ? a.getName().getString() : parts[1];
                FriendshipNeoForgeHudHelper.sendHudSpark(b, "message.friendship.daily_recap_hud", aName);
                FriendshipNeoForgeAchievementHelper.checkStreak(b);
            }
        }
        // Keeps the current day and the two before it. On day 100, keys for days 98, 99 and 100
        // stay.
        long oldest = currentDay - 2;
        DAILY_POINTS.keySet().removeIf(key -> {
            int idx = key.indexOf(':');
            // Keys with no day prefix or with an unreadable day are removed as well.
            if (idx <= 0) return true;
            try { return Long.parseLong(key.substring(0, idx)) < oldest; }
            catch (NumberFormatException ignored) { return true; }
        });
        LAST_RECAP_DAY = currentDay;
    }

    /**
     * Returns null for text that is not a valid UUID as well as for players who are offline.
     */
    private static ServerPlayer findOnline(MinecraftServer server, String uuidText) {
        try {
            return server.getPlayerList().getPlayer(UUID.fromString(uuidText));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    // Key is "day:first:second" with the two UUIDs ordered, so both directions share one counter.
    private static String dailyKey(ServerPlayer player, String partnerKey) {
        // The day comes from the player's level. If partnerKey is not valid UUID text, no ordering
        // happens and the player's own UUID stays first.
        String selfKey = player.getUUID().toString();
        String first = selfKey;
        String second = partnerKey;
        try {
            UUID partnerId = UUID.fromString(partnerKey);
            if (player.getUUID().compareTo(partnerId) > 0) {
                first = partnerKey;
                second = selfKey;
            }
        } catch (IllegalArgumentException ignored) {
        }
        return dayIndex(player) + ":" + first + ":" + second;
    }

    /**
     * A read failure is logged and replaced by a new empty data object, which callers then use
     * like any loaded file.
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
     * Failures are logged and not thrown, so callers continue as if the save succeeded.
     */
    private static void save(ServerPlayer player, FriendshipPlayerDataFile data) {
        try {
            FriendshipDataStore.save(player.getServer().getWorldPath(LevelResource.ROOT), player.getUUID(), data);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.error("Failed to save friendship data for {}", player.getGameProfile().getName(), e);
        }
    }

    /**
     * In-game days since the level's day time began, at 24000 ticks per day. Day time 50000 gives
     * day 2.
     */
    private static long dayIndex(ServerPlayer player) {
        return player.level().getDayTime() / 24000L;
    }

    /**
     * Keeps the sleep sets for the current day and the seven before it. With nobody online the day
     * counts as 0, so the cutoff is -7 and nothing is removed.
     */
    private static void cleanupSleepCache(MinecraftServer server) {
        long currentDay = 0;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (!players.isEmpty()) {
            currentDay = dayIndex(players.get(0));
        }
        long oldestToKeep = currentDay - 7;
        SLEPT_PLAYERS.entrySet().removeIf(e -> e.getKey() < oldestToKeep);
        WOKE_PLAYERS.entrySet().removeIf(e -> e.getKey() < oldestToKeep);
        SLEEP_BONUS_GIVEN.entrySet().removeIf(e -> e.getKey() < oldestToKeep);
    }

    /**
     * Every 6000 passive passes, the per-tick tracking maps are reduced to players who are online.
     * Expired revive cooldowns are removed, and separation stamps older than 20 minutes are
     * dropped. A pair apart for longer than that can lose its stamp, and then a later reunion
     * sends no message.
     */
    private static void performDeepCleanup(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        long now = System.currentTimeMillis();
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer p : players) {
            online.add(p.getUUID());
        }
        // retainAll on the key view removes the map entries for offline players.
        LAST_POS.keySet().retainAll(online);
        LAST_MOVE_MS.keySet().retainAll(online);
        LAST_HP.keySet().retainAll(online);
        LAST_SLEEPING.keySet().retainAll(online);
        REVIVE_COOLDOWN_UNTIL.entrySet().removeIf(e -> e.getValue() < now);
        long sepCutoff = now - 20 * 60 * 1000L;
        LAST_SEPARATED_TS.entrySet().removeIf(e -> e.getValue() < sepCutoff);
        // Lets the payload handlers prune their own caches in the same pass.
        FriendshipNeoForgePayloadHandlers.deepCleanup(server);
    }
}
