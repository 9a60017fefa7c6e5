/*
 * Keeps server-side friendship state for pairs of players. That state covers daily and total
 * points, levels, event lines and memories, plus timed interactions: teleport casts, revives,
 * pats, flowers, prank kicks, carries, throws and linked control. tickServer drives everything
 * once per server tick. It advances casts, kick sequences and links, samples each player's
 * movement, health and sleep, and updates carries; then it runs periodic cleanup, passive
 * companion growth, the daily recap and tutorial checks. Static concurrent maps hold the live
 * state. Points, events and memories are also written to each player's FriendshipStorage file,
 * while daily counters are loaded once per boot from FriendshipDailyStorage and saved during
 * cleanup and shutdown. Point grants pass through the daily cap, the TOTAL_POINTS cache, both
 * players' files and a level comparison that calls handleLevelUp when FriendshipLevels reports a
 * higher level.
 */
package cn.dalsatia.friendship.core;

import cn.dalsatia.friendship.FriendshipMod;
import cn.dalsatia.friendship.common.AchievementType;
import cn.dalsatia.friendship.common.FriendshipCompanionTexts;
import cn.dalsatia.friendship.common.FriendshipConfigDefaults;
import cn.dalsatia.friendship.common.FriendshipEventKeys;
import cn.dalsatia.friendship.common.FriendshipLevels;
import cn.dalsatia.friendship.common.FriendshipUnlocks;
import cn.dalsatia.friendship.config.FriendshipConfig;
import cn.dalsatia.friendship.integration.BigCryIntegration;
import cn.dalsatia.friendship.network.ActionAnimationPayload;
import cn.dalsatia.friendship.network.CarryStatePayload;
import cn.dalsatia.friendship.network.HudMessagePayload;
import cn.dalsatia.friendship.network.LinkControlPayload;
import cn.dalsatia.friendship.network.LinkStatePayload;
import cn.dalsatia.friendship.network.NamedActionAnimationPayload;
import cn.dalsatia.friendship.network.ReviveStartedPayload;
import cn.dalsatia.friendship.network.SingleActionAnimationPayload;
import cn.dalsatia.friendship.network.TeleportStartedPayload;
import cn.dalsatia.friendship.registry.ModBlocks;
import cn.dalsatia.friendship.registry.ModItems;
import cn.dalsatia.friendship.registry.ModParticles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2735;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5218;
import net.minecraft.class_5251;
import net.minecraft.class_5321;
import net.minecraft.class_747;
import net.minecraft.class_7924;
import net.minecraft.class_8779;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Core friendship manager.
 * The in-memory maps below are runtime caches backed by {@link FriendshipStorage}
 * and {@link FriendshipDailyStorage}; they are cleared on server shutdown.
 */
@SuppressWarnings("unused")
public final class FriendshipManager {

    /**
     * Ticks in one Minecraft full day.
     */
    private static final long MC_DAY_TICKS = 24_000L;

    /**
     * Milliseconds per second.
     */
    private static final long MS_PER_SECOND = 1_000L;

    /**
     * Milliseconds per minute.
     */
    private static final long MS_PER_MINUTE = 60_000L;

    /**
     * Grace window, in milliseconds, after a totem revive during which the
     * "recent revive" indicator remains visible (used for the HUD/status check).
     */
    private static final long REVIVE_RECENT_MS = 10_000L; // HUD/状态反馈窗口

    /**
     * Minimum level required for the "no damage between friends" effect.
     */
    private static final int MIN_LEVEL_FOR_NO_DAMAGE = 1;

    /**
     * Minimum level required to be a valid teleport target.
     */
    private static final int MIN_LEVEL_FOR_TELEPORT = 2;

    /**
     * Minimum level required to trigger an automatic totem revive.
     */
    private static final int MIN_LEVEL_FOR_REVIVE = 4;

    /**
     * Number of in-game days of daily point history retained in memory; older
     * entries are pruned by the periodic deep cleanup.
     */
    private static final int MAX_DAILY_CACHE_DAYS = 7;

    /**
     * Maximum distance in blocks for the "head pat" gesture (close range only).
     */
    private static final double CLOSE_DISTANCE_HEADPAT = 3.0;

    /**
     * A cast counts down from 60 ticks. The departure animation starts when 40 ticks remain, so
     * its 40 ticks end as the cast completes. The arrival animation plays for 20 ticks after the
     * player has been moved.
     */
    private static final int TELEPORT_CAST_TICKS = 60;
    private static final int TELEPORT_OUT_ANIMATION_TICKS = 40;
    private static final int TELEPORT_IN_ANIMATION_TICKS = 20;
    private static final String TELEPORT_OUT_ANIMATION = "animation.friendship_tp";
    private static final String TELEPORT_IN_ANIMATION = "animation.friendship_tp2";
    /**
     * Prank kick timeline, in sequence ticks: impact and the target's kicked animation start at
     * 30, the actor is held in place through tick 40, and the sequence plus both players' locks
     * end at tick 70. The target starts 1.0 block in front of the actor and slides 1.5 blocks
     * after impact.
     */
    private static final int PRANK_KICK_TOTAL_TICKS = 40;
    private static final int PRANK_KICK_IMPACT_TICK = 30;
    private static final int PRANK_KICK_SEQUENCE_END_TICKS = 70;
    private static final double PRANK_KICK_DISTANCE = 1.0;
    private static final double PRANK_KICK_TRAVEL_BLOCKS = 1.5;
    /**
     * Height added to the carrier's y coordinate when positionCarriedPassenger places the
     * passenger; carryHeight also hands it out to other code.
     */
    private static final double CARRY_HEIGHT = 4.0;

    /**
     * These helpers read FriendshipConfig on every call and keep no copy of their own, so each
     * check sees the current config value.
     */
    private static int maxDailyPerPair() {
        return FriendshipConfig.dailyCapPerPair();
    }

    private static double distLimit() {
        return FriendshipConfig.distanceLimit();
    }

    /**
     * Converts seconds to milliseconds in int arithmetic; for example, a 300 second window gives
     * 300,000 ms.
     */
    private static int afkWindowMs() {
        return FriendshipConfig.afkWindowSec() * 1000;
    }

    /**
     * The multiplication is done in long because MS_PER_SECOND is a long; 30 seconds gives 30,000
     * ms.
     */
    private static long reviveCooldownMs() {
        return FriendshipConfig.reviveCooldownSeconds() * MS_PER_SECOND;
    }

    /**
     * Clamped to at least 1, so the trimming loops in pushEvent, persistEventLine and
     * syncRecentEventsFromFile keep one line even when the config value is 0 or negative.
     */
    private static int maxEventHistory() {
        return Math.max(1, FriendshipConfig.maxRecentEvents());
    }

    private static int passiveCheckIntervalTicks() {
        return FriendshipConfig.passiveCheckIntervalTicks();
    }

    private static int passiveGrowthIntervalSec() {
        return FriendshipConfig.passiveGrowthIntervalSec();
    }

    // Runtime caches (transient, cleared on server stop)
    private static final Map<UUID, class_2338> LAST_POS = new ConcurrentHashMap<>();
    /**
     * Wall-clock time, per player UUID, of the last change of block position. updatePlayerMovement
     * writes it and notAfk reads it; a player with no entry counts as AFK.
     */
    private static final Map<UUID, Long> LAST_MOVE_TS = new ConcurrentHashMap<>();
    /**
     * Pair key to a map of day index to the points counted toward that day's cap.
     * performDeepCleanup drops days older than MAX_DAILY_CACHE_DAYS, and FriendshipDailyStorage
     * loads and saves the whole map.
     */
    private static final Map<PairKey, Map<Long, Integer>> DAILY_POINTS = new ConcurrentHashMap<>();
    /**
     * Day index to the pairs that already received the wake-up bonus, so onWake grants it at most
     * once per pair per day.
     */
    private static final Map<Long, Set<PairKey>> SLEEP_BONUS_GIVEN = new ConcurrentHashMap<>();
    // Track who slept (sleep start) and who woke (wake triggered) per day
    private static final Map<Long, Set<UUID>> SLEPT_PLAYERS = new ConcurrentHashMap<>();
    /**
     * Day index to the players who woke that day. onWake grants the bonus only between a waking
     * player and a nearby player already in this set.
     */
    private static final Map<Long, Set<UUID>> WOKE_PLAYERS = new ConcurrentHashMap<>();

    // Cached total points per pair (synced with playerdata files)
    private static final Map<PairKey, Integer> TOTAL_POINTS = new ConcurrentHashMap<>();

    /**
     * Epoch milliseconds, per player, until which teleporting stays on cooldown. canTeleport and
     * teleportRemaining compare it with System.currentTimeMillis().
     */
    private static final Map<UUID, Long> TP_COOLDOWN_UNTIL = new ConcurrentHashMap<>();
    /**
     * Caster UUID to the target and ticks left. The record is immutable, so tickTeleportCasts puts
     * a new record each tick.
     */
    private static final Map<UUID, TeleportCast> TELEPORT_CASTS = new ConcurrentHashMap<>();
    /**
     * Cooldown end in epoch ms, shared by prank kicks and carries. tryPrankKick and tryCarry both
     * read and set it, so either action blocks the other until it expires.
     */
    private static final Map<UUID, Long> PRANK_COOLDOWN_UNTIL = new ConcurrentHashMap<>();
    /**
     * Sleeping flag from the previous tick, per player. updatePlayerSleepState compares it with
     * the current flag to detect the start of sleep and waking.
     */
    private static final Map<UUID, Boolean> LAST_SLEEPING = new ConcurrentHashMap<>();
    /**
     * Per-player skill code to enabled flag. A missing map or missing code counts as enabled;
     * loadPlayerData fills it from the player's file.
     */
    private static final Map<UUID, Map<String, Boolean>> SKILL_TOGGLES = new ConcurrentHashMap<>();
    /**
     * Health seen on the previous tick, per player. updatePlayerHealth uses it to detect a drop in
     * health.
     */
    private static final Map<UUID, Float> LAST_HP = new ConcurrentHashMap<>();
    /**
     * Epoch ms until which a player cannot be revived again, set by performRevive from
     * reviveCooldownMs.
     */
    private static final Map<UUID, Long> TOTEM_COOLDOWN_UNTIL = new ConcurrentHashMap<>();
    /**
     * Time of each player's last revive, read by reviveRecentlyActive for the REVIVE_RECENT_MS
     * window.
     */
    private static final Map<UUID, Long> TOTEM_LAST_TS = new ConcurrentHashMap<>();
    /**
     * Player UUID to the friend UUID strings copied from their file at join. It is package-visible
     * for other classes in this package.
     */
    static final Map<UUID, Set<String>> PLAYER_FRIENDS = new ConcurrentHashMap<>(); // who -> set of friends

    // Limited recent events per direction, newest first
    private static final Map<PairKey.DirectionKey, Deque<EventLine>> RECENT_EVENTS = new ConcurrentHashMap<>();

    // Daily actions per direction
    private static final Map<PairKey.DirectionKey, Long> LAST_RENEW_DAY = new ConcurrentHashMap<>();
    /**
     * Day index to the directions (giver to receiver) that already earned a head pat point that
     * day. Entries before the current day are dropped in cleanup.
     */
    private static final Map<Long, Set<PairKey.DirectionKey>> HEADPAT_GIVEN = new ConcurrentHashMap<>();
    private static final Map<Long, Set<PairKey.DirectionKey>> FLOWER_GIVEN = new ConcurrentHashMap<>();
    /**
     * Same per-day direction set for the comfort-cry bonus granted in tryPat; it is
     * package-visible.
     */
    static final Map<Long, Set<PairKey.DirectionKey>> COMFORT_CRY_GIVEN = new ConcurrentHashMap<>();
    /**
     * Active kick sequences, keyed by the actor's UUID.
     */
    private static final Map<UUID, PrankKickSequence> PRANK_KICK_SEQUENCES = new ConcurrentHashMap<>();
    /**
     * Maps both the actor and the target of a running kick to the actor's UUID. isPrankKickLocked
     * uses this map as a busy lock for both players.
     */
    private static final Map<UUID, UUID> PRANK_KICK_PLAYERS = new ConcurrentHashMap<>();

    // Passive friendship growth system
    private static final AtomicInteger PASSIVE_TICK_COUNTER = new AtomicInteger(0);

    /**
     * Companion counter per pair. It advances once per passive check and resets when the pair
     * separates.
     */
    static final Map<PairKey, AtomicInteger> COMPANION_SECONDS = new ConcurrentHashMap<>();
    /**
     * Index into the configured companion milestone array of the last milestone announced for a
     * pair; removed when the pair separates, so a new session starts again from -1.
     */
    private static final Map<PairKey, Integer> LAST_MILESTONE = new ConcurrentHashMap<>();

    /**
     * Must stay in ascending order: checkTimeMilestone stops at the first threshold the pair has
     * not reached.
     */
    private static final int[] TIME_MILESTONE_DAYS = {7, 30, 100, 365};
    /**
     * Keys of the form "a:b:days" for time milestones already announced. The set is in memory only
     * and is cleared in onServerStopping.
     */
    private static final Set<String> RECORDED_TIME_MILESTONES = ConcurrentHashMap.newKeySet();

    /**
     * Time at which a pair's companion counter was removed. tickPassiveGrowth reads and removes it
     * when the pair is near again, to decide on a reunion message.
     */
    private static final Map<PairKey, Long> LAST_SEPARATED_TS = new ConcurrentHashMap<>();
    /**
     * A reunion message needs a gap strictly greater than this. performDeepCleanup drops
     * separation times older than 20 minutes, and a pair with no stored time gets no message.
     */
    private static final long REUNION_THRESHOLD_MS = 600_000L; // 10 minutes

    /**
     * Day index of the last daily recap; -1 means not yet set. It is loaded from and saved to
     * FriendshipDailyStorage together with the daily maps.
     */
    private static volatile long LAST_RECAP_DAY = -1L;
    /**
     * Set on the first tickServer call so that the daily state is read from disk only once per
     * server run; onServerStopping resets it.
     */
    private static boolean DAILY_STATE_LOADED = false;

    /**
     * Carry relation in both directions; every method that changes one of these two maps also
     * changes the other, and tickCarry removes mirror entries whose carrier is gone.
     */
    private static final Map<UUID, UUID> CARRIER_PASSENGER = new ConcurrentHashMap<>(); // carrier -> passenger
    private static final Map<UUID, UUID> PASSENGER_CARRIER = new ConcurrentHashMap<>(); // passenger -> carrier
    /**
     * Throw velocity to reapply on later ticks, keyed by the thrown player's UUID.
     */
    private static final Map<UUID, PendingThrowVelocity> PENDING_THROW_VELOCITY = new ConcurrentHashMap<>();
    /**
     * Carrier position at the last whole-block step, used to add carried distance to the carry
     * achievement counter.
     */
    private static final Map<UUID, class_243> CARRY_LAST_POS = new ConcurrentHashMap<>(); // carrier -> last position

    /**
     * Active link sessions keyed by the controller, with a reverse index from target to
     * controller, so that either participant can find the session.
     */
    private static final Map<UUID, LinkSession> LINK_BY_CONTROLLER = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> LINK_CONTROLLER_BY_TARGET = new ConcurrentHashMap<>();
    /**
     * Target tick value at the last attack or use triggered by the controller.
     * shouldRepeatHeldAction spaces out held repeats by 4 ticks.
     */
    private static final Map<UUID, Integer> LINK_LAST_ATTACK_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> LINK_LAST_USE_TICK = new ConcurrentHashMap<>();
    private static final int LINK_HELD_ATTACK_INTERVAL_TICKS = 4;
    private static final int LINK_HELD_USE_INTERVAL_TICKS = 4;

    /**
     * Block position and sneak flag of a caster at cast start, used by the two interruption modes
     * in tickTeleportCasts.
     */
    private static final Map<UUID, class_2338> TELEPORT_CAST_START_POS = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> TELEPORT_CAST_START_SNEAK = new ConcurrentHashMap<>();
    /**
     * Player setting key: 0 means sneaking interrupts a cast, 1 means moving to another block
     * does, and any other value disables interruption.
     */
    private static final String SETTING_INTERRUPT = "setting_interrupt"; // 0=sneak,1=move

    /**
     * One pending teleport cast: who it goes to and how many ticks remain.
     */
    private record TeleportCast(UUID target, int ticksLeft) {
    }

    /**
     * Velocity to apply again and how many more ticks to apply it.
     */
    private record PendingThrowVelocity(class_243 velocity, int ticksLeft) {
    }

    /**
     * Everything stopLinkSession restores: both players' max health and health from before the
     * link, the controller's game mode, and the controller's inventory saved as NBT.
     */
    private record LinkSession(UUID controller, UUID target, double controllerMaxHealth, double targetMaxHealth,
                               float controllerHealth, float targetHealth, class_1934 controllerGameMode,
                               class_2487 savedInventory) {
    }

    /**
     * An immutable snapshot of a kick sequence. The fixed start positions, direction and yaws are
     * reused every tick, while ticks and kickedStarted advance through copies made in
     * tickPrankKicks.
     */
    private record PrankKickSequence(UUID actor, UUID target, class_243 actorPos, class_243 targetStartPos,
                                     class_243 direction, float actorYaw, float targetYaw, int ticks,
                                     boolean kickedStarted) {
    }

    // Dev mode toggle; when enabled, show plus-one messages
    private static volatile boolean DEV_MODE = false;

    /**
     * Runtime switch; devMode() also reports true when the config debug flag is set.
     */
    public static void setDevMode(boolean v) {
        DEV_MODE = v;
    }

    public static boolean devMode() {
        // True when either the runtime flag or FriendshipConfig.debugMode() is on.
        return DEV_MODE || FriendshipConfig.debugMode();
    }

    /**
     * Shared by tickServer and tick, so calling both in the same server tick makes the 6000-count
     * cleanup arrive sooner.
     */
    private static final AtomicInteger cleanupCounter = new AtomicInteger(0);
    /**
     * Throttles aura particles to every fourth call of tickPassiveGrowth.
     */
    private static final AtomicInteger AURA_PARTICLE_COUNTER = new AtomicInteger(0);

    // --- Tutorial system (decoupled in FriendshipTutorialHelper) ---
    private static final AtomicInteger TUTORIAL_TICK_COUNTER = new AtomicInteger(0);

    /**
     * Per-tick friendship update entry: refreshes player movement/HP/sleep state,
     * advances teleport casts, prank-kick sequences, links and carries, and
     * (once every 6000 ticks, via {@code cleanupCounter}) runs {@link #performDeepCleanup}.
     *
     * @param server the current Minecraft server instance. Used for world access
     *               and player list lookups.
     */
    public static void tickServer(MinecraftServer server) {
        // One timestamp is taken for the whole tick, so every player's movement update in this
        // pass records the same time.
        long now = System.currentTimeMillis();

        // Handle teleport cast completion
        tickTeleportCasts(server);
        // Casts, kick sequences and links advance before the per-player sampling. A kick therefore
        // repositions players before this tick's movement sample is taken.
        tickPrankKicks(server);
        tickLinks(server);

        // Visits every loaded world and each player in it; the health and sleep samples depend on
        // the LAST_HP and LAST_SLEEPING values written on the previous tick.
        for (class_3218 world : server.method_3738()) {
            for (class_3222 p : world.method_18456()) {
                updatePlayerMovement(p, now);
                updatePlayerHealth(p, world);
                updatePlayerSleepState(p, world);
            }

            // Runs once per world, but tickCarry checks carry pairs against the server-wide player
            // list, so every pair is checked on each of these calls.
            tickCarry(world);
        }

        // Runs after the carry updates, which matters because pending throw velocity is skipped
        // for anyone still in a carry pair.
        tickPendingThrowVelocity(server);

        // Lazy-load daily exchange state from the Overworld (once per server boot)
        if (!DAILY_STATE_LOADED) {
            // The flag is set before the load, so the load is attempted only once per boot even if
            // it does not finish.
            DAILY_STATE_LOADED = true;
            class_3218 overworld = server.method_30002();
            // A one-element array serves as an out parameter, because FriendshipDailyStorage.load
            // cannot reassign LAST_RECAP_DAY directly.
            long[] recapOut = new long[]{LAST_RECAP_DAY};
            FriendshipDailyStorage.load(
                    overworld,
                    DAILY_POINTS,
                    LAST_RENEW_DAY,
                    HEADPAT_GIVEN,
                    FLOWER_GIVEN,
                    COMFORT_CRY_GIVEN,
                    SLEEP_BONUS_GIVEN,
                    SLEPT_PLAYERS,
                    WOKE_PLAYERS,
                    recapOut
            );
            LAST_RECAP_DAY = recapOut[0];
        }

        // Periodic deep cleanup (every 6000 ticks)
        if (cleanupCounter.incrementAndGet() >= 6000) {
            // Reset to 0 rather than decremented; cleanup then uses the overworld for the day
            // index and the online-player filter.
            cleanupCounter.set(0);
            performDeepCleanup(server.method_30002());
        }

        // Passive friendship growth check (every configured interval)
        int count = PASSIVE_TICK_COUNTER.incrementAndGet();
        // With an interval of 20, for example, the 20th call runs the check and resets the
        // counter, so checks run every 20 calls.
        if (count >= passiveCheckIntervalTicks()) {
            PASSIVE_TICK_COUNTER.set(0);
            try {
                // Pairs are collected across all worlds first, and removal of stale companion
                // counters runs once afterwards. A pair near each other in any world therefore
                // keeps its counter.
                Set<PairKey> validPairs = new HashSet<>();
                for (class_3218 world : server.method_3738()) {
                    tickPassiveGrowth(world, validPairs);
                }
                removeInvalidPassivePairs(validPairs);
            } catch (Exception e) {
                FriendshipMod.LOGGER.error("Error in tickPassiveGrowth", e);
            }
        }

        class_3218 overworld = server.method_30002();

        // Daily recap check: when day rolls over, check if yesterday reached cap (only after first check)
        long currentDay = dayIndex(overworld);
        // The check runs only once LAST_RECAP_DAY has been set. If several days pass between
        // checks, only the day just before currentDay is examined.
        if (currentDay > LAST_RECAP_DAY && LAST_RECAP_DAY >= 0) {
            LAST_RECAP_DAY = currentDay;
            long yesterday = currentDay - 1;
            int cap = maxDailyPerPair();

            for (Map.Entry<PairKey, Map<Long, Integer>> entry : DAILY_POINTS.entrySet()) {
                PairKey key = entry.getKey();
                Map<Long, Integer> dayPoints = entry.getValue();
                // Pairs with no entry for yesterday count as 0 and are skipped unless the cap is 0
                // or less.
                int yesterPoints = dayPoints.getOrDefault(yesterday, 0);

                // For example, with a cap of 10, a pair with exactly 10 or more points yesterday
                // gets the recap.
                if (yesterPoints >= cap) {
                    // Find player names
                    String aName = null, bName = null;
                    // Names come only from online players, so a pair with an offline member gets
                    // neither the HUD message nor the streak check.
                    for (class_3218 world : server.method_3738()) {
                        for (class_3222 p : world.method_18456()) {
                            if (p.method_5667().equals(key.a)) aName = p.method_5477().getString();
                            if (p.method_5667().equals(key.b)) bName = p.method_5477().getString();
                        }
                    }
                    if (aName != null && bName != null) {
                        // Notify both players
                        class_3222 a = server.method_3760().method_14602(key.a);
                        class_3222 b = server.method_3760().method_14602(key.b);
                        if (a != null) {
                            sendHudSpark(a, "message.friendship.daily_recap_hud", bName);
                        }
                        if (b != null) {
                            sendHudSpark(b, "message.friendship.daily_recap_hud", aName);
                        }

                        // Check streak achievement only when daily cap is reached
                        if (a != null) {
                            // Streak checks run only inside this capped branch, for players who
                            // are online now.
                            FriendshipAchievementHelper.checkStreak(overworld, a);
                        }
                        if (b != null) {
                            FriendshipAchievementHelper.checkStreak(overworld, b);
                        }
                    }
                }
            }
        } else if (LAST_RECAP_DAY < 0) {
            // 首次检查：初始化日记（不触发任何效果）
            LAST_RECAP_DAY = currentDay;
        }

        // Tutorial system: check triggers periodically (every 40 ticks = ~2s)
        if (TUTORIAL_TICK_COUNTER.incrementAndGet() >= 40) {
            // Tutorial triggers run every 40 calls; exceptions are logged so that a tutorial error
            // does not stop the rest of the tick.
            TUTORIAL_TICK_COUNTER.set(0);
            try {
                FriendshipTutorialHelper.tickTutorials(server);
            } catch (Exception e) {
                FriendshipMod.LOGGER.error("Error in tickTutorials", e);
            }
        }
    }

    /**
     * Stops active link sessions, saves the daily state and clears all
     * in-memory friendship caches.
     *
     * @param server The server instance.
     */
    public static void onServerStopping(MinecraftServer server) {
        // Iterates over a copy because stopLinkSession removes entries from LINK_BY_CONTROLLER
        // while the loop runs; it also restores inventories and max health before the maps are
        // cleared below.
        for (LinkSession session : new ArrayList<>(LINK_BY_CONTROLLER.values())) {
            stopLinkSession(server, session);
        }

        // Daily state is saved before the clears below, while the maps still hold this session's
        // data.
        class_3218 overworld = server.method_30002();

        // Save daily exchange + recap state to Overworld
        FriendshipDailyStorage.save(
                overworld,
                DAILY_POINTS,
                LAST_RENEW_DAY,
                HEADPAT_GIVEN,
                FLOWER_GIVEN,
                COMFORT_CRY_GIVEN,
                SLEEP_BONUS_GIVEN,
                SLEPT_PLAYERS,
                WOKE_PLAYERS,
                LAST_RECAP_DAY
        );

        // Cleanup all caches
        LAST_POS.clear();
        // Every runtime cache is emptied, so a later server start in the same JVM begins clean and
        // reloads daily state lazily.
        LAST_MOVE_TS.clear();
        DAILY_POINTS.clear();
        SLEEP_BONUS_GIVEN.clear();
        SLEPT_PLAYERS.clear();
        WOKE_PLAYERS.clear();
        TOTAL_POINTS.clear();
        TP_COOLDOWN_UNTIL.clear();
        TELEPORT_CASTS.clear();
        PRANK_COOLDOWN_UNTIL.clear();
        LAST_SLEEPING.clear();
        SKILL_TOGGLES.clear();
        LAST_HP.clear();
        TOTEM_COOLDOWN_UNTIL.clear();
        TOTEM_LAST_TS.clear();
        PLAYER_FRIENDS.clear();
        RECENT_EVENTS.clear();
        LAST_RENEW_DAY.clear();
        HEADPAT_GIVEN.clear();
        FLOWER_GIVEN.clear();
        COMFORT_CRY_GIVEN.clear();
        PRANK_KICK_SEQUENCES.clear();
        PRANK_KICK_PLAYERS.clear();

        COMPANION_SECONDS.clear();
        LAST_MILESTONE.clear();
        RECORDED_TIME_MILESTONES.clear();
        LAST_SEPARATED_TS.clear();

        CARRIER_PASSENGER.clear();
        PASSENGER_CARRIER.clear();
        PENDING_THROW_VELOCITY.clear();
        CARRY_LAST_POS.clear();
        LINK_BY_CONTROLLER.clear();
        LINK_CONTROLLER_BY_TARGET.clear();
        TELEPORT_CAST_START_POS.clear();
        TELEPORT_CAST_START_SNEAK.clear();
        // Helper-owned tutorial and achievement state is reset here as well.
        FriendshipTutorialHelper.COMPLETED_TUTORIALS.clear();
        FriendshipAchievementHelper.onServerStopping();
        PASSIVE_TICK_COUNTER.set(0);
        cleanupCounter.set(0);
        // -1 and false put the recap and the lazy load back into their first-run state for the
        // next start.
        LAST_RECAP_DAY = -1L;
        DAILY_STATE_LOADED = false;
    }

    /**
     * Single-world entry point: runs the player health/sleep/carry updates,
     * deep cleanup and passive growth for one level, but without daily recap,
     * teleport/prank/link ticking, or tutorial ticking.
     *
     * @param world The server level to tick.
     */
    public static void tick(class_3218 world) {
        // Per-world variant without teleport casts, kick sequences, links, recap or tutorials. It
        // shares cleanupCounter and PASSIVE_TICK_COUNTER with tickServer.
        long now = System.currentTimeMillis();
        for (class_3222 p : world.method_18456()) {
            updatePlayerMovement(p, now);
            updatePlayerHealth(p, world);
            updatePlayerSleepState(p, world);
        }

        tickCarry(world);
        // The world's server is passed, so pending throw velocity is applied to players in every
        // world.
        tickPendingThrowVelocity(world.method_8503());

        // Periodic deep cleanup (every 6000 ticks)
        if (cleanupCounter.incrementAndGet() >= 6000) {
            cleanupCounter.set(0);
            // Cleanup here uses this world for both the day index and the online-player filter.
            performDeepCleanup(world);
        }

        // Passive friendship growth check (every configured interval)
        int count = PASSIVE_TICK_COUNTER.incrementAndGet();
        if (count >= passiveCheckIntervalTicks()) {
            PASSIVE_TICK_COUNTER.set(0);
            try {
                // The single-argument overload removes companion counters for pairs not found near
                // each other in this world.
                tickPassiveGrowth(world);
            } catch (Exception e) {
                FriendshipMod.LOGGER.error("Error in tickPassiveGrowth", e);
            }
        }
    }

    /**
     * Records a player's new block position and timestamp for AFK detection.
     * Only updates timestamp when position genuinely changes.
     *
     * @param p   The player.
     * @param now Current time in milliseconds.
     */
    private static void updatePlayerMovement(class_3222 p, long now) {
        // A block position is used, so small movements inside the same block do not refresh the
        // activity time.
        class_2338 pos = p.method_24515();
        // put returns the previous position; null on the first sample counts as movement, which
        // marks a newly seen player as active.
        class_2338 last = LAST_POS.put(p.method_5667(), pos);
        if (last == null || !last.equals(pos)) {
            LAST_MOVE_TS.put(p.method_5667(), now);
        }
    }

    /**
     * Detects a drop in the player's health and passes it to
     * {@link #handleTotemRevive}.
     *
     * @param p     The player.
     * @param world The containing server level.
     */
    private static void updatePlayerHealth(class_3222 p, class_3218 world) {
        // With no previous sample, the current health is used as the baseline, so the first tick
        // never reports a drop.
        Float prev = LAST_HP.get(p.method_5667());
        float hp = p.method_6032();
        if (prev == null) {
            prev = hp;
        }
        // Only a fall in health is passed on; for example, 6.0 to 1.5 calls handleTotemRevive, and
        // 1.5 to 6.0 does not.
        if (prev > hp) {
            handleTotemRevive(world, p, prev, hp);
        }
        // Stored after the check, so the next tick compares against this tick's value.
        LAST_HP.put(p.method_5667(), hp);
    }

    /**
     * Tracks a player's sleep/wake transition by comparing their current
     * sleeping state to the last cached value, invoking
     * {@link #onSleepStart} or {@link #onWake}.
     *
     * @param p     The player.
     * @param world The containing server level.
     */
    private static void updatePlayerSleepState(class_3222 p, class_3218 world) {
        // Both transitions use the previous flag: false or missing to true starts sleep, and true
        // to false is a wake. A player first seen asleep is treated as starting sleep.
        boolean sleeping = p.method_6113();
        Boolean was = LAST_SLEEPING.put(p.method_5667(), sleeping);
        if (sleeping && (was == null || !was)) {
            onSleepStart(world, p);
        } else if (!sleeping && was != null && was) {
            onWake(world, p);
        }
    }

    /**
     * Checks all pairs in a level that are near each other, advances their
     * companionship counters and grants passive friendship points.
     * Called every configured passive check interval via tickServer or tick.
     *
     * @param world The server level to check.
     */
    private static void tickPassiveGrowth(class_3218 world) {
        // The null set makes the two-argument version clean up stale pairs for this world alone.
        tickPassiveGrowth(world, null);
    }

    private static void tickPassiveGrowth(class_3218 world, Set<PairKey> validAcrossWorlds) {
        List<class_3222> players = world.method_18456();

        // Find all pairs that are currently near each other
        Set<PairKey> validThisTick = new HashSet<>();
        // j starts at i + 1, so each unordered pair is tested once and a player is never paired
        // with themselves.
        for (int i = 0; i < players.size(); i++) {
            class_3222 a = players.get(i);
            for (int j = i + 1; j < players.size(); j++) {
                class_3222 b = players.get(j);
                // Only one of the two needs to have moved within the AFK window; for example, one
                // player standing still beside an active friend still counts.
                if (near(a, b) && (notAfk(a) || notAfk(b))) {
                    validThisTick.add(new PairKey(a.method_5667(), b.method_5667()));
                }
            }
        }

        for (PairKey key : validThisTick) {
            // Checked before computeIfAbsent, because that call creates the counter this flag
            // tests for.
            boolean isNewConnection = !COMPANION_SECONDS.containsKey(key);
            AtomicInteger secs = COMPANION_SECONDS.computeIfAbsent(key, k -> new AtomicInteger(0));

            if (isNewConnection) {
                // remove makes the reunion message fire once. It fires only for a gap over
                // REUNION_THRESHOLD_MS, for example 11 minutes apart, and not for 9.
                Long separatedAt = LAST_SEPARATED_TS.remove(key);
                if (separatedAt != null && (System.currentTimeMillis() - separatedAt) > REUNION_THRESHOLD_MS) {
                    sendReunionMessage(world, key);
                }
            }

            // The counter grows by one per passive check, and removeInvalidPassivePairs resets it
            // when the pair separates.
            int sec = secs.incrementAndGet();

            // The players are looked up in this world by UUID; either may be null if the lookup
            // fails.
            class_3222 pa = (class_3222) world.method_18470(key.a);
            class_3222 pb = (class_3222) world.method_18470(key.b);
            // Friendship is checked only in player a's file; pairs that are not friends still
            // advance the counter and milestones but earn no points.
            boolean friendGrant = pa != null && relationState(world, pa, key.b) == RELATION_FRIEND;

            // A point is granted each time the counter reaches a multiple of the interval. The
            // counter keeps running, so longer companion milestones can still be reached.
            if (friendGrant && sec % Math.max(1, passiveGrowthIntervalSec()) == 0) {
                grantPassiveCompanionPoint(world, key);
            }

            // Milestones and time milestones are checked for every near pair on each check,
            // friends or not.
            checkCompanionMilestone(world, key, sec);
            checkTimeMilestone(world, key);
        }

        // AURA_PARTICLE_COUNTER should be incremented only once per tick for all pairs
        if (AURA_PARTICLE_COUNTER.incrementAndGet() % 4 == 0) {
            // For pairs whose method_5739 result is not above 5.0, one aura particle appears at
            // their midpoint, 1 block up; particle errors are ignored.
            for (PairKey key : validThisTick) {
                class_3222 a = (class_3222) world.method_18470(key.a);
                class_3222 b = (class_3222) world.method_18470(key.b);
                if (a != null && b != null && !(a.method_5739(b) > 5.0f)) {
                    try {
                        world.method_14199(ModParticles.FRIENDSHIP_AURA,
                                (a.method_23317() + b.method_23317()) / 2.0,
                                (a.method_23318() + b.method_23318()) / 2.0 + 1.0,
                                (a.method_23321() + b.method_23321()) / 2.0,
                                1, 0.3, 0.3, 0.3, 0.0);
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // When called from tickServer, valid pairs are handed back so that removal waits until
        // every world has been scanned.
        if (validAcrossWorlds != null) {
            validAcrossWorlds.addAll(validThisTick);
        } else {
            // Cleanup for single-world tick calls
            removeInvalidPassivePairs(validThisTick);
        }
    }

    /**
     * Any counter whose pair is not in the valid set is dropped and its separation time recorded;
     * putIfAbsent keeps the earliest time if one is already stored.
     */
    private static void removeInvalidPassivePairs(Set<PairKey> validPairs) {
        COMPANION_SECONDS.keySet().removeIf(k -> {
            if (!validPairs.contains(k)) {
                LAST_SEPARATED_TS.putIfAbsent(k, System.currentTimeMillis());
                return true;
            }
            return false;
        });
        // Milestone progress is dropped with the counter, so the next session can announce the
        // same milestones again.
        LAST_MILESTONE.keySet().removeIf(k -> !validPairs.contains(k));
    }

    /**
     * Grants 1 friendship point to a pair that has been near each other for the
     * configured passive growth interval.
     *
     * @param world The server level.
     * @param key   The pair key.
     */
    private static void grantPassiveCompanionPoint(class_3218 world, PairKey key) {
        // Both players must be found in this world; otherwise no point or daily count is added.
        class_3222 a = (class_3222) world.method_18470(key.a);
        class_3222 b = (class_3222) world.method_18470(key.b);
        if (a == null || b == null) {
            return;
        }

        // Add a daily point
        if (!addDailyPoint(world, a, b)) {
            // Returning at the cap means the counter keeps running but this interval adds nothing.
            return; // Daily limit reached
        }

        // The cached total is read before merging, so the level can be compared before and after
        // this single point.
        int before = TOTAL_POINTS.getOrDefault(key, 0);
        TOTAL_POINTS.merge(key, 1, Integer::sum);

        if (DEV_MODE) {
            a.method_7353(class_2561.method_43469("message.friendship.plus_one_with", b.method_5477().getString()), false);
            b.method_7353(class_2561.method_43469("message.friendship.plus_one_with", a.method_5477().getString()), false);
        }

        // Each player's own file gains one point for the other; the first point also stores the
        // acquaintance day.
        recordPoint(world, key.a, key.b);
        recordPoint(world, key.b, key.a);

        long day = dayIndex(world);
        String k = "screen.friendship.event_companion";
        // Both directions get the same companion event key, in the in-memory history and in each
        // player's file.
        pushEvent(new PairKey.DirectionKey(key.a, key.b), day, k);
        pushEvent(new PairKey.DirectionKey(key.b, key.a), day, k);
        persistEventLine(world, key.a, key.b, day, k);
        persistEventLine(world, key.b, key.a, day, k);

        // For example, if a level boundary lies at 10 points, before = 9 gives levelFor(10) >
        // levelFor(9), and the pair levels up.
        if (levelFor(before + 1) > levelFor(before)) {
            handleLevelUp(world, a, b, levelFor(before + 1));
        }
    }

    /**
     * Renews the spark from one player to another -- allowed once per game day
     * per direction. Adds one daily and total point for the pair, records the
     * point on both sides and logs a matching event line for each direction.
     *
     * @return {@code true} if the spark was applied, {@code false} if already done
     *         today or the daily cap is reached.
     */
    public static boolean renewSpark(class_3218 world, UUID actor, UUID target) {
        // The direction matters: A renewing toward B does not use up B's renewal toward A.
        PairKey.DirectionKey key = new PairKey.DirectionKey(actor, target);
        long day = dayIndex(world);
        Long lastDay = LAST_RENEW_DAY.get(key);
        // Once per direction per game day; LAST_RENEW_DAY holds the day index of the last renewal.
        if (lastDay != null && lastDay == day) {
            return false;
        }
        LAST_RENEW_DAY.put(key, day);

        PairKey pairKey = new PairKey(actor, target);
        // Shares the same per-day cap counter that passive and action grants use for this pair.
        DAILY_POINTS.putIfAbsent(pairKey, new ConcurrentHashMap<>());
        Map<Long, Integer> m = DAILY_POINTS.get(pairKey);
        int cur = m.getOrDefault(day, 0);
        if (cur >= maxDailyPerPair()) {
            return false;
        }
        m.put(day, cur + 1);
        // No level comparison follows this grant, so renewing never calls handleLevelUp.
        TOTAL_POINTS.merge(pairKey, 1, Integer::sum);

        recordPoint(world, actor, target);
        recordPoint(world, target, actor);

        // Record matching event lines (one per direction, same pattern as
        // addEventLine), and persist them to each player's own profile.
        String actorKey = "screen.friendship.event_renew_spark";
        String targetKey = "screen.friendship.event_renew_spark_target";
        // The actor and target directions get different keys so that each side's log can word the
        // event from its own view.
        pushEvent(new PairKey.DirectionKey(actor, target), day, actorKey);
        pushEvent(new PairKey.DirectionKey(target, actor), day, targetKey);
        persistEventLine(world, actor, target, day, actorKey);
        persistEventLine(world, target, actor, day, targetKey);

        return true;
    }

    /**
     * Checks whether the seconds-of-companionship counter has crossed a new
     * milestone and, if so, sends congratulation chat messages to both players.
     *
     * @param world The server level.
     * @param key   The pair key.
     * @param seconds The current companionship seconds.
     */
    private static void checkCompanionMilestone(class_3218 world, PairKey key, int seconds) {
        // Milestones come from config in minutes; each is compared with the counter as minutes
        // times 60.
        int[] milestones = FriendshipConfig.companionMilestoneMinutes();
        int currentMilestone = LAST_MILESTONE.getOrDefault(key, -1);

        // Scans every milestone after the last one announced, so one call can pass several. For
        // example, with {5, 15}, a counter of 900 and no previous milestone, index 0 (300) and
        // index 1 (900) are both announced and LAST_MILESTONE ends at 1.
        for (int m = currentMilestone + 1; m < milestones.length; m++) {
            int thresholdSec = milestones[m] * 60;

            if (seconds >= thresholdSec) {
                class_3222 a = (class_3222) world.method_18470(key.a);
                class_3222 b = (class_3222) world.method_18470(key.b);
                // If either player is not in this world, the method returns without recording, so
                // the milestone is tried again on the next check.
                if (a == null || b == null) {
                    return;
                }

                // The same randomly chosen text goes to both players.
                String textKey = milestoneTextForTime();
                class_2561 text = class_2561.method_43471(textKey);
                a.method_7353(text, false);
                b.method_7353(text, false);

                // Recorded before the memory writes, so a failure in storage does not cause the
                // message to be sent again.
                LAST_MILESTONE.put(key, m);

                // The milestone memory goes straight into each file, with no HUD notice, unlike
                // addMemory.
                long msDay = dayIndex(world);
                String msAKey = a.method_5667().toString();
                String msBKey = b.method_5667().toString();
                FriendshipStorage.PlayerFile msAData = FriendshipStorage.load(world, a.method_5667());
                msAData.memories.computeIfAbsent(msBKey, k -> new ArrayList<>())
                        .add(new FriendshipStorage.EventRecord((int) msDay, "memory.friendship.milestone"));
                FriendshipStorage.save(world, a.method_5667(), msAData);

                FriendshipStorage.PlayerFile msBData = FriendshipStorage.load(world, b.method_5667());
                msBData.memories.computeIfAbsent(msAKey, k -> new ArrayList<>())
                        .add(new FriendshipStorage.EventRecord((int) msDay, "memory.friendship.milestone"));
                FriendshipStorage.save(world, b.method_5667(), msBData);

                if (DEV_MODE) {
                    FriendshipMod.LOGGER.debug("Companion milestone {} reached for {}/{}",
                            milestones[m], a.method_5477().getString(), b.method_5477().getString());
                }
            }
        }
    }

    /**
     * Uses the server machine's local clock: hours 0 to 5 pick a late-night text, 6 to 9 a morning
     * text, and other hours a general one.
     */
    private static String milestoneTextForTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour <= 5) {
            return FriendshipCompanionTexts.randomLateNightKey();
        } else if (hour >= 6 && hour <= 9) {
            return FriendshipCompanionTexts.randomMorningKey();
        }
        return FriendshipCompanionTexts.randomCompanionKey();
    }

    /**
     * Sent only when both players are found in this world; otherwise the reunion passes silently,
     * because the caller has already removed the separation time.
     */
    private static void sendReunionMessage(class_3218 world, PairKey key) {
        class_3222 a = (class_3222) world.method_18470(key.a);
        class_3222 b = (class_3222) world.method_18470(key.b);
        if (a == null || b == null) {
            return;
        }
        String textKey = FriendshipCompanionTexts.randomReunionKey();
        class_2561 text = class_2561.method_43471(textKey);
        a.method_7353(text, false);
        b.method_7353(text, false);
    }

    private static void checkTimeMilestone(class_3218 world, PairKey key) {
        class_3222 a = (class_3222) world.method_18470(key.a);
        class_3222 b = (class_3222) world.method_18470(key.b);
        if (a == null || b == null) {
            return;
        }
        // The day count comes from a's file and may set a's acquaintance day as a side effect; 0
        // means no recorded acquaintance and no points.
        int days = daysSinceAcq(world, a, b.method_5667());
        if (days <= 0) {
            return;
        }
        // Thresholds are ascending. For example, 45 days passes 7 and 30 and stops at 100.
        for (int threshold : TIME_MILESTONE_DAYS) {
            if (days < threshold) {
                break;
            }
            // add returns false for a key already stored, so each threshold is announced at most
            // once per pair while the server runs.
            String recordKey = key.a + ":" + key.b + ":" + threshold;
            if (RECORDED_TIME_MILESTONES.add(recordKey)) {
                // addMemory also sends each online owner the new-memory HUD notice.
                addMemory(world, key.a, key.b.toString(), "memory.friendship.time_milestone");
                addMemory(world, key.b, key.a.toString(), "memory.friendship.time_milestone");
                String msgKey = "message.friendship.time_milestone_" + threshold;
                a.method_7353(class_2561.method_43471(msgKey), false);
                b.method_7353(class_2561.method_43471(msgKey), false);
                if (DEV_MODE) {
                    FriendshipMod.LOGGER.debug("Time milestone {} days reached for {}/{}",
                            threshold, a.method_5477().getString(), b.method_5477().getString());
                }
            }
        }
    }

    /**
     * Deep cleanup: prunes old daily data, expired cooldowns and offline player
     * states from the in-memory caches, then saves the daily state.
     */
    private static void performDeepCleanup(class_3218 world) {
        long currentDay = dayIndex(world);
        // For example, on day 20 the day maps keep days 13 and later.
        long oldestDayToKeep = currentDay - MAX_DAILY_CACHE_DAYS;
        long now = System.currentTimeMillis();

        // Cleanup daily points (older than 7 days)
        DAILY_POINTS.values().forEach(m -> m.entrySet().removeIf(e -> e.getKey() < oldestDayToKeep));
        // Pairs left with no days are removed entirely.
        DAILY_POINTS.entrySet().removeIf(e -> e.getValue().isEmpty());

        // Cleanup sleep bonus records
        SLEEP_BONUS_GIVEN.entrySet().removeIf(e -> e.getKey() < oldestDayToKeep);
        SLEPT_PLAYERS.entrySet().removeIf(e -> e.getKey() < oldestDayToKeep);
        WOKE_PLAYERS.entrySet().removeIf(e -> e.getKey() < oldestDayToKeep);

        // Daily actions older than today are no longer needed
        HEADPAT_GIVEN.entrySet().removeIf(e -> e.getKey() < currentDay);
        // Per-day action sets are needed only for today, so every earlier day is dropped.
        FLOWER_GIVEN.entrySet().removeIf(e -> e.getKey() < currentDay);
        COMFORT_CRY_GIVEN.entrySet().removeIf(e -> e.getKey() < currentDay);

        // Teleport/prank/totem cooldowns that have expired
        TP_COOLDOWN_UNTIL.entrySet().removeIf(e -> e.getValue() < now);
        // Cooldowns whose end time has passed are removed; canTeleport and the cooldown getters
        // treat a missing entry as ready.
        PRANK_COOLDOWN_UNTIL.entrySet().removeIf(e -> e.getValue() < now);
        TOTEM_COOLDOWN_UNTIL.entrySet().removeIf(e -> e.getValue() < now);

        // Clean up offline player states
        Set<UUID> onlinePlayers = new HashSet<>();
        // The online set is built from the players of the world passed in.
        for (class_3222 p : world.method_18456()) {
            onlinePlayers.add(p.method_5667());
        }
        LAST_POS.keySet().retainAll(onlinePlayers);
        LAST_MOVE_TS.keySet().retainAll(onlinePlayers);
        LAST_HP.keySet().retainAll(onlinePlayers);
        LAST_SLEEPING.keySet().retainAll(onlinePlayers);
        FriendshipTutorialHelper.COMPLETED_TUTORIALS.keySet().retainAll(onlinePlayers);
        PLAYER_FRIENDS.keySet().retainAll(onlinePlayers);

        // Separation times older than 20 minutes are dropped; after that, a meeting starts a fresh
        // counter with no reunion message.
        long sepCutoff = now - 20 * MS_PER_MINUTE;
        LAST_SEPARATED_TS.entrySet().removeIf(e -> e.getValue() < sepCutoff);

        // Daily state is also saved on every cleanup, not only at shutdown.
        FriendshipDailyStorage.save(
                world,
                DAILY_POINTS,
                LAST_RENEW_DAY,
                HEADPAT_GIVEN,
                FLOWER_GIVEN,
                COMFORT_CRY_GIVEN,
                SLEEP_BONUS_GIVEN,
                SLEPT_PLAYERS,
                WOKE_PLAYERS,
                LAST_RECAP_DAY
        );

        FriendshipMod.LOGGER.debug("Deep cleanup completed. Current day: {}", currentDay);
    }

    /**
     * @param p The player.
     * @return {@code true} if the player has moved within the configured AFK
     *         window (i.e. is not considered AFK).
     */
    private static boolean notAfk(class_3222 p) {
        // A player with no recorded movement is treated as AFK. The window check is inclusive, so
        // a gap exactly equal to the window counts as active.
        Long ts = LAST_MOVE_TS.get(p.method_5667());
        long now = System.currentTimeMillis();
        return ts != null && (now - ts) <= afkWindowMs();
    }

    /**
     * @param world The server level.
     * @return The current in-game day index (time of day {@code /24_000L}).
     */
    static long dayIndex(class_3218 world) {
        // Integer division of the world time value from method_8532; for example, 50,000 gives day
        // 2.
        return world.method_8532() / MC_DAY_TICKS;
    }

    /**
     * Adds one friendship point for a pair if under the daily cap.
     *
     * @param world The server level.
     * @param a     First player.
     * @param b     Second player.
     * @return {@code true} if the point was added, {@code false} if the daily cap was reached.
     */
    private static boolean addDailyPoint(class_3218 world, class_3222 a, class_3222 b) {
        // putIfAbsent followed by get reuses an existing day map; for example, with a cap of 10,
        // the 10th point of a day is allowed and the 11th returns false.
        PairKey key = new PairKey(a.method_5667(), b.method_5667());
        long day = dayIndex(world);
        DAILY_POINTS.putIfAbsent(key, new ConcurrentHashMap<>());
        Map<Long, Integer> m = DAILY_POINTS.get(key);
        int cur = m.getOrDefault(day, 0);
        if (cur >= maxDailyPerPair()) {
            return false;
        }
        m.put(day, cur + 1);
        return true;
    }

    /**
     * Load, change and save on each call. The first point for a partner, when prev is 0, also
     * stores the acquaintance day used by daysSinceAcq.
     */
    private static void recordPoint(class_3218 world, UUID who, UUID partner) {
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, who);
        String k = partner.toString();
        int prev = pf.points.getOrDefault(k, 0);

        // Track first acquaintance day if not already set
        if (prev == 0) {
            long day = dayIndex(world);
            pf.firstAcqDay.put(k, day);
        }

        pf.points.put(k, prev + 1);
        FriendshipStorage.save(world, who, pf);
    }

    /**
     * Same as recordPoint but adds several points in one write; zero or negative amounts are
     * ignored.
     */
    private static void recordPoints(class_3218 world, UUID who, UUID partner, int points) {
        if (points <= 0) return;
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, who);
        String k = partner.toString();
        int prev = pf.points.getOrDefault(k, 0);

        // Track first acquaintance day if not already set
        if (prev == 0) {
            long day = dayIndex(world);
            pf.firstAcqDay.put(k, day);
        }

        pf.points.put(k, prev + points);
        FriendshipStorage.save(world, who, pf);
    }

    /**
     * Checks dimension first when config requires it, then compares squared block distances; for
     * example, a limit of 16 allows squared distances up to 256.
     */
    private static boolean near(class_3222 a, class_3222 b) {
        if (FriendshipConfig.sameDimensionRequired() && a.method_37908() != b.method_37908()) {
            return false;
        }

        double d = distLimit();
        return a.method_24515().method_10262(b.method_24515()) <= d * d;
    }

    /**
     * Uses squared distance; a limit of 3.0 allows up to 9.0.
     */
    private static boolean closeNear(class_243 a, class_243 b, double maxDist) {
        return a.method_1025(b) <= maxDist * maxDist;
    }

    /**
     * Returns {@code true} if a player-toggleable skill (see
     * {@code SKILL_TOGGLES}) is currently enabled; defaults to enabled when no
     * override is stored for that player/skill pair.
     *
     * @param p    The player.
     * @param code The stable skill code (see the {@code SK_*} constants).
     */
    private static boolean skillEnabled(class_3222 p, String code) {
        // Missing map or missing code both count as enabled.
        Map<String, Boolean> m = SKILL_TOGGLES.get(p.method_5667());
        if (m == null) {
            // Default enabled when not set
            return true;
        }
        return m.getOrDefault(code, true);
    }

    /**
     * Get the player's live skill toggle map, filling in defaults for missing
     * skills. Use {@link #setSkillToggle(class_3222, String, boolean)} to persist changes.
     *
     * @param p The player.
     * @return A mutable map of skill codes to enabled flags for this player.
     */
    public static synchronized Map<String, Boolean> skillToggles(class_3222 p) {
        // Creates the map on demand and fills any of the five codes that are missing with true.
        // The returned map is the live cache entry, so writes to it change behaviour but are not
        // saved to disk.
        Map<String, Boolean> m = SKILL_TOGGLES.computeIfAbsent(
                p.method_5667(), k -> new ConcurrentHashMap<>()
        );

        m.putIfAbsent(SK_NODMG, true);
        m.putIfAbsent(SK_TP, true);
        m.putIfAbsent(SK_REVIVE, true);
        m.putIfAbsent(SK_LINK, true);
        m.putIfAbsent(SK_CARRY, true);
        return m;
    }

    /**
     * Set a player's skill toggle; also persists into their PlayerFile immediately.
     *
     * @param p  The player.
     * @param code The stable skill code (see the {@code SK_*} constants).
     * @param on {@code true} to enable the skill, {@code false} to disable.
     */
    public static synchronized void setSkillToggle(class_3222 p, String code, boolean on) {
        // Writes the cache first, then the player's file, so the toggle survives a rejoin through
        // loadPlayerData.
        class_3218 world = p.method_51469();
        Map<String, Boolean> m = skillToggles(p);
        m.put(code, on);

        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, p.method_5667());
        pf.skills.put(code, on);
        FriendshipStorage.save(world, p.method_5667(), pf);

        FriendshipMod.LOGGER.debug("Player {} toggled skill {} to {}", p.method_5477().getString(), code, on);
    }

    /**
     * These strings are the keys stored in the skills map of player files; renaming one orphans
     * saved toggles.
     */
    private static final String SK_NODMG = "nodamage";
    private static final String SK_TP = "teleport";
    private static final String SK_REVIVE = "revive";
    private static final String SK_LINK = "link";
    private static final String SK_CARRY = "carry";

    /**
     * Relationship states between self and other:
     * NONE (0), OUTGOING (1), INCOMING (2), FRIEND (3)
     */
    public static final int RELATION_NONE = 0;
    /**
     * Pending-state codes returned by relationState; friends take precedence over requests.
     */
    public static final int RELATION_OUTGOING = 1;   // self requested other, pending
    public static final int RELATION_INCOMING = 2;   // other requested self, pending
    public static final int RELATION_FRIEND = 3;     // confirmed both sides

    /**
     * Get relationship code between player and other from the player's
     * persisted friend and request lists.
     *
     * @param world     The server level.
     * @param self      The player.
     * @param other     The other player.
     * @return The relation state (0=none, 1=outgoing, 2=incoming, 3=friend).
     */
    public static synchronized int relationState(class_3218 world, class_3222 self, class_3222 other) {
        // A null other counts as no relation instead of failing.
        if (other == null) {
            return RELATION_NONE;
        }

        return relationState(world, self, other.method_5667());
    }

    public static synchronized int relationState(class_3218 world, class_3222 self, UUID otherUuid) {
        if (otherUuid == null) {
            return RELATION_NONE;
        }
        // Reads only self's file, in order friends, outgoing, incoming; the other player's file is
        // not consulted.
        FriendshipStorage.PlayerFile selfData = FriendshipStorage.load(world, self.method_5667());
        String otherKey = otherUuid.toString();
        if (selfData.friends.contains(otherKey)) {
            return RELATION_FRIEND;
        }
        if (selfData.outgoingRequests.contains(otherKey)) {
            return RELATION_OUTGOING;
        }
        if (selfData.incomingRequests.contains(otherKey)) {
            return RELATION_INCOMING;
        }
        return RELATION_NONE;
    }

    /**
     * Returns {@code true} if the two players are confirmed friends. Unlike
     * {@link #relationState}, this only checks whether a friend relationship
     * exists in persistent storage -- it does not validate proximity,
     * dimension, or level requirements.
     *
     * @param world The server level.
     * @param self  The player.
     * @param other The other player.
     * @return {@code true} if the pair has a confirmed friendship relationship.
     */
    public static synchronized boolean isFriend(class_3218 world, class_3222 self, class_3222 other) {
        // Reads only self's file, so the result follows self's friend list.
        return relationState(world, self, other) == RELATION_FRIEND;
    }

    /**
     * Initiates or confirms a friend request between two players.
     * Delegates to {@link FriendshipFriendHelper#requestOrAcceptFriend}.
     *
     * @param world The server level.
     * @param self  The initiating player.
     * @param other The other player.
     */
    public static synchronized void requestOrAcceptFriend(class_3218 world, class_3222 self, class_3222 other) {
        // These wrappers add class-level synchronization around the helper calls, making them
        // mutually exclusive with the other synchronized methods here.
        FriendshipFriendHelper.requestOrAcceptFriend(world, self, other);
    }

    public static synchronized void breakFriend(class_3218 world, class_3222 self, class_3222 other) {
        FriendshipFriendHelper.breakFriend(world, self, other);
    }

    public static synchronized void cancelFriendRequest(class_3218 world, class_3222 self, class_3222 other) {
        FriendshipFriendHelper.cancelFriendRequest(world, self, other);
    }

    public static synchronized void rejectFriendRequest(class_3218 world, class_3222 self, class_3222 other) {
        FriendshipFriendHelper.rejectFriendRequest(world, self, other);
    }

    /**
     * Load and synchronise a player's friendship data from disk (called on join).
     *
     * @param world The server level.
     * @param p     The player.
     */
    public static synchronized void loadPlayerData(class_3218 world, class_3222 p) {
        // Saves the current name and a fresh last-seen time right away, so that partnerSnapshots
        // can show the name while the player is offline later.
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, p.method_5667());
        pf.playerName = p.method_5477().getString();
        pf.lastSeenMs = System.currentTimeMillis();
        FriendshipStorage.save(world, p.method_5667(), pf);
        // Replaces any old toggle map with a new map holding the file's values.
        SKILL_TOGGLES.put(p.method_5667(), new ConcurrentHashMap<>());
        SKILL_TOGGLES.get(p.method_5667()).putAll(pf.skills);
        syncTotalPointsFromFile(p.method_5667(), pf);
        syncRecentEventsFromFile(p.method_5667(), pf);

        // Called after the file values are copied, so it only fills codes the file lacks.
        skillToggles(p);

        // Tutorial and friend sets are rebuilt from the file on each join.
        FriendshipTutorialHelper.COMPLETED_TUTORIALS.put(p.method_5667(), ConcurrentHashMap.newKeySet());
        FriendshipTutorialHelper.COMPLETED_TUTORIALS.get(p.method_5667()).addAll(pf.tutorials);

        PLAYER_FRIENDS.put(p.method_5667(), ConcurrentHashMap.newKeySet());
        PLAYER_FRIENDS.get(p.method_5667()).addAll(pf.friends);
    }

    /**
     * Stores the name and the time last seen for offline display.
     */
    public static synchronized void markPlayerOffline(class_3222 p) {
        class_3218 world = p.method_51469();
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, p.method_5667());
        pf.playerName = p.method_5477().getString();
        pf.lastSeenMs = System.currentTimeMillis();
        FriendshipStorage.save(world, p.method_5667(), pf);
    }

    /**
     * offlineSeconds is 0 for online partners and -1 when no last-seen time is known.
     */
    public record PartnerSnapshot(String name, UUID uuid, boolean online, long offlineSeconds,
                                  int relationState, boolean afk, int total) {
    }

    /**
     * The candidates are everyone with points, a friendship or a request in either direction, as
     * recorded in this player's own file.
     */
    public static synchronized List<PartnerSnapshot> partnerSnapshots(class_3222 player) {
        class_3218 world = player.method_51469();
        Map<UUID, FriendshipStorage.PlayerFile> all = FriendshipStorage.loadAll(world);
        FriendshipStorage.PlayerFile selfData = all.getOrDefault(player.method_5667(), FriendshipStorage.load(world, player.method_5667()));

        Set<UUID> partnerIds = new HashSet<>();
        collectPartnerIds(selfData.points.keySet(), partnerIds);
        collectPartnerIds(selfData.friends, partnerIds);
        collectPartnerIds(selfData.outgoingRequests, partnerIds);
        collectPartnerIds(selfData.incomingRequests, partnerIds);

        Map<UUID, class_3222> online = new HashMap<>();
        // Online presence is taken from the server-wide player list.
        for (class_3222 p : player.method_5682().method_3760().method_14571()) {
            online.put(p.method_5667(), p);
        }

        long now = System.currentTimeMillis();
        List<PartnerSnapshot> out = new ArrayList<>();
        for (UUID id : partnerIds) {
            // The player's own UUID is skipped in case it appears in their own lists.
            if (id.equals(player.method_5667())) {
                continue;
            }
            class_3222 onlinePlayer = online.get(id);
            FriendshipStorage.PlayerFile data = all.get(id);
            String name;
            // Name order: online name, then the stored file name if it is not blank, then the UUID
            // string.
            if (onlinePlayer != null) {
                name = onlinePlayer.method_5477().getString();
            } else if (data != null && data.playerName != null && !data.playerName.isBlank()) {
                name = data.playerName;
            } else {
                name = id.toString();
            }

            long offlineSeconds = 0L;
            if (onlinePlayer == null) {
                long lastSeen = data != null ? data.lastSeenMs : 0L;
                // For example, last seen 90,500 ms ago gives 90 seconds; a missing or zero time
                // gives -1.
                offlineSeconds = lastSeen > 0L ? Math.max(0L, (now - lastSeen) / MS_PER_SECOND) : -1L;
            }

            int relation = FriendshipManager.relationState(world, player, id);
            // Only online partners can be marked AFK.
            boolean afk = onlinePlayer != null && !notAfk(onlinePlayer);
            int total = selfData.points.getOrDefault(id.toString(), 0);
            out.add(new PartnerSnapshot(name, id, onlinePlayer != null, offlineSeconds, relation, afk, total));
        }

        // Online partners come first, ordered by descending total through the -total key. Offline
        // partners all share key 0, so they fall through to a case-insensitive name order.
        out.sort(Comparator
                .comparing(PartnerSnapshot::online, Comparator.reverseOrder())
                .thenComparing(s -> s.online() ? -s.total : 0)
                .thenComparing(PartnerSnapshot::name, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    /**
     * Strings that are not valid UUIDs are skipped quietly.
     */
    private static void collectPartnerIds(Collection<String> rawIds, Set<UUID> out) {
        for (String raw : rawIds) {
            try {
                out.add(UUID.fromString(raw));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Sync TOTAL_POINTS cache from a loaded PlayerFile.
     * Called on player join to ensure in-memory cache matches persistent data.
     *
     * @param player The player UUID.
     * @param pf     The loaded PlayerFile.
     */
    private static void syncTotalPointsFromFile(UUID player, FriendshipStorage.PlayerFile pf) {
        // Zero or negative totals are not cached.
        for (Map.Entry<String, Integer> entry : pf.points.entrySet()) {
            int value = entry.getValue();
            if (value <= 0) {
                continue;
            }
            try {
                UUID partner = UUID.fromString(entry.getKey());
                PairKey key = new PairKey(player, partner);
                // Math::max keeps the larger value. When both players' files hold the pair,
                // joining does not add them together; for example, a cached 12 and a file value 10
                // stay at 12.
                TOTAL_POINTS.merge(key, value, Math::max);
            } catch (IllegalArgumentException e) {
                // Skip invalid UUID
            }
        }
    }

    /**
     * The stored history is newest first, and addLast keeps that order in the deque.
     */
    private static void syncRecentEventsFromFile(UUID player, FriendshipStorage.PlayerFile pf) {
        for (Map.Entry<String, List<FriendshipStorage.EventRecord>> entry : pf.events.entrySet()) {
            try {
                UUID partner = UUID.fromString(entry.getKey());
                PairKey.DirectionKey key = new PairKey.DirectionKey(player, partner);
                // A non-empty in-memory history is kept as it is, so a rejoin does not overwrite
                // events recorded this session.
                if (RECENT_EVENTS.containsKey(key) && !RECENT_EVENTS.get(key).isEmpty()) {
                    continue;
                }
                Deque<EventLine> dq = new ArrayDeque<>();
                int i = 0;
                for (FriendshipStorage.EventRecord record : entry.getValue()) {
                    dq.addLast(new EventLine(record.day, record.key));
                    i++;
                    // Stops at maxEventHistory, so an over-long stored list is cut to the newest
                    // entries.
                    if (i >= maxEventHistory()) break;
                }
                if (!dq.isEmpty()) {
                    RECENT_EVENTS.put(key, dq);
                }
            } catch (IllegalArgumentException e) {
                // Skip invalid UUID
            }
        }
    }

    /**
     * Records that a player has started sleeping on the current in-game day.
     *
     * @param world The server level.
     * @param p     The sleeping player.
     */
    public static void onSleepStart(class_3218 world, class_3222 p) {
        // Records only the sleep start; the bonus is decided in onWake.
        long day = dayIndex(world);
        SLEPT_PLAYERS.computeIfAbsent(day, k -> ConcurrentHashMap.newKeySet()).add(p.method_5667());
    }

    /**
     * Handles a player waking: records them as "woke" for the day and grants the
     * sleep bonus point with every nearby player who has also woken that day.
     * Only runs when {@code fixedSleepBonusEnabled} is on. Each pair is marked at
     * most once per day.
     *
     * @param world The server level.
     * @param p     The waking player.
     */
    public static void onWake(class_3218 world, class_3222 p) {
        // The whole wake bonus, including the woke-players record, is off when the config flag is
        // off.
        if (!FriendshipConfig.fixedSleepBonusEnabled()) {
            return;
        }

        long day = dayIndex(world);
        // Adds the waker first, then reads the same day's set for the checks below.
        WOKE_PLAYERS.computeIfAbsent(day, k -> ConcurrentHashMap.newKeySet()).add(p.method_5667());
        Set<UUID> woke = WOKE_PLAYERS.get(day);

        for (class_3222 other : world.method_18456()) {
            if (other == p) {
                continue;
            }

            // near is checked against every player in this world.
            if (!near(p, other)) {
                continue;
            }

            // Only if the other player also woke today and not already given
            if (!woke.contains(other.method_5667())) {
                continue;
            }

            // For example, if A wakes first, A gets nothing because B has not woken. When B wakes
            // near A, the pair is granted one point and marked for the day.
            PairKey key = new PairKey(p.method_5667(), other.method_5667());
            SLEEP_BONUS_GIVEN.computeIfAbsent(day, k -> ConcurrentHashMap.newKeySet());
            Set<PairKey> given = SLEEP_BONUS_GIVEN.get(day);
            if (given.contains(key)) {
                continue;
            }

            given.add(key);
            // grantPair passes no reason, so this point logs no event line and no
            // first-interaction memory but still counts toward the cap.
            grantPair(world, p, other, 1);
        }
    }

    /**
     * Produces a dump of all stored friendship data: per-player skill toggles
     * plus the per-partner point totals.
     *
     * @param world The server level.
     * @return Translatable lines for every stored player's friendship data.
     */
    public static List<class_2561> debugDump(class_3218 world) {
        // Names are resolved only for players in this world; other entries show UUID strings.
        List<class_2561> lines = new ArrayList<>();
        Map<UUID, FriendshipStorage.PlayerFile> all = FriendshipStorage.loadAll(world);
        Map<UUID, String> names = new HashMap<>();
        for (class_3222 o : world.method_18456()) {
            names.put(o.method_5667(), o.method_5477().getString());
        }

        for (Map.Entry<UUID, FriendshipStorage.PlayerFile> e : all.entrySet()) {
            UUID id = e.getKey();
            FriendshipStorage.PlayerFile pf = e.getValue();
            String name = names.getOrDefault(id, id.toString());
            lines.add(class_2561.method_43469("debug.friendship.player", name));

            StringBuilder sbSk = new StringBuilder();
            int i = 0;
            for (Map.Entry<String, Boolean> se : pf.skills.entrySet()) {
                sbSk.append(se.getKey()).append("=").append(se.getValue() ? "on" : "off");
                // A separator is added after every entry except the last; for example, 3 toggles
                // produce "a=on, b=off, c=on".
                sbSk.append(i++ < pf.skills.size() - 1 ? ", " : "");
            }
            lines.add(class_2561.method_43469("debug.friendship.skill_toggles", sbSk.toString()));

            lines.add(class_2561.method_43471("debug.friendship.total_header"));
            for (Map.Entry<String, Integer> pe : pf.points.entrySet()) {
                String k = pe.getKey();
                String label = k;
                // Point keys that are not valid UUIDs are shown as the raw key.
                try {
                    UUID pid = UUID.fromString(k);
                    label = names.getOrDefault(pid, pid.toString());
                } catch (IllegalArgumentException ignored) {
                }
                lines.add(class_2561.method_43469("debug.friendship.total_entry", label, String.valueOf(pe.getValue())));
            }
        }
        return lines;
    }


    /**
     * Grants points one at a time for a pair, without an event reason.
     *
     * @param world  The server level.
     * @param a      First player.
     * @param b      Second player.
     * @param points Points to award, each subject to the daily cap.
     */
    public static void grantPair(class_3218 world, class_3222 a, class_3222 b, int points) {
        // One point at a time through grantPairInternal with no reason; each point stops at the
        // daily cap.
        grantPairInternal(world, a, b, points, null, true);
    }

    /**
     * Admin-only grant: bypasses the daily cap and gives points directly.
     *
     * @param world  The server level.
     * @param a      First player.
     * @param b      Second player.
     * @param points Points to award.
     */
    public static void grantPairAdmin(class_3218 world, class_3222 a, class_3222 b, int points) {
        // Skips the cap check but still adds the points to today's daily count, so later capped
        // grants that day see the higher number.
        if (points <= 0) return;
        PairKey key = new PairKey(a.method_5667(), b.method_5667());
        long day = dayIndex(world);
        DAILY_POINTS.putIfAbsent(key, new ConcurrentHashMap<>());
        Map<Long, Integer> m = DAILY_POINTS.get(key);
        int cur = m.getOrDefault(day, 0);
        // The cached total is read before any change, so the level comparison below covers the
        // whole grant.
        int before = totalPoints(a, b);
        m.put(day, cur + points);
        TOTAL_POINTS.merge(key, points, Integer::sum);

        if (DEV_MODE) {
            a.method_7353(class_2561.method_43469("message.friendship.plus_many_with", b.method_5477().getString(), points), false);
            b.method_7353(class_2561.method_43469("message.friendship.plus_many_with", a.method_5477().getString(), points), false);
        }

        // Persist points + admin event line
        recordPoints(world, a.method_5667(), b.method_5667(), points);
        recordPoints(world, b.method_5667(), a.method_5667(), points);
        // Writes an admin event line whose key carries the point count.
        addAdminEventLine(world, a, b, points);

        // Only the final level is announced; for example, a grant that crosses two levels calls
        // handleLevelUp once with the higher level.
        int lvlBefore = levelFor(before);
        int lvlAfter = levelFor(before + points);
        if (lvlAfter > lvlBefore) {
            handleLevelUp(world, a, b, lvlAfter);
        }
    }

    /**
     * Grant points one at a time with an action reason for localized event logging.
     *
     * @param world  The server level.
     * @param a      First player.
     * @param b      Second player.
     * @param points Points to award, each subject to the daily cap.
     * @param reason The action type.
     */
    public static void grantPairWithReason(class_3218 world, class_3222 a, class_3222 b, int points, ActionType reason) {
        // One point at a time with a reason, so each point logs an event line.
        grantPairInternal(world, a, b, points, reason, false);
    }

    private static void grantPairInternal(class_3218 world, class_3222 a, class_3222 b, int points, ActionType reason, boolean withEffects) {
        // Each point is handled on its own. Once the cap is reached, later iterations change
        // nothing, so a grant of 3 with one point left adds only 1.
        for (int i = 0; i < points; i++) {
            int before = totalPoints(a, b);
            // The level is computed per point; a large grant can call handleLevelUp more than
            // once, once for each level crossed.
            if (addDailyPoint(world, a, b)) {
                int after = before + 1;
                int lvlBefore = levelFor(before);
                int lvlAfter = levelFor(after);

                PairKey key = new PairKey(a.method_5667(), b.method_5667());
                TOTAL_POINTS.merge(key, 1, Integer::sum);
                if (DEV_MODE) {
                    a.method_7353(class_2561.method_43469("message.friendship.plus_one_with", b.method_5477().getString()), false);
                    b.method_7353(class_2561.method_43469("message.friendship.plus_one_with", a.method_5477().getString()), false);
                }

                // Event tracking (key only; localized at runtime). A grant without a reason, the
                // sleep bonus, logs no event.
                if (reason != null) addEventLine(world, a, b, reason);
                // First-interaction memories are written only when the cached total was 0 before
                // this point and a reason exists.
                if (before == 0 && reason != null) {
                    addMemory(world, a.method_5667(), b.method_5667().toString(), "memory.friendship.first_interact");
                    addMemory(world, b.method_5667(), a.method_5667().toString(), "memory.friendship.first_interact");
                }

                // Record persisted
                recordPoint(world, a.method_5667(), b.method_5667());
                // Persisted after the event lines; each side's file gains one point for the other.
                recordPoint(world, b.method_5667(), a.method_5667());

                // Spawn friendship particles above both players
                spawnFriendshipParticles(world, a, b);

                if (lvlAfter > lvlBefore) {
                    handleLevelUp(world, a, b, lvlAfter);
                }
            }
        }
    }

    /**
     * Grant multiple points in a single call using ActionType-specific event keys.
     * Adds event lines with keys suffixed by the point count
     * (e.g. "screen.friendship.event_feed:3").
     *
     * @param world  The server level.
     * @param a      First player.
     * @param b      Second player.
     * @param points Number of points.
     * @param reason The action type.
     */
    public static void grantPairBulk(class_3218 world, class_3222 a, class_3222 b, int points, ActionType reason) {
        // All or nothing: the whole amount must fit under today's cap.
        if (points <= 0) {
            return;
        }
        // Read before the daily update, for the level comparison and the first-interaction test.
        int before = totalPoints(a, b);
        // Nothing is granted if the whole amount would exceed the daily cap
        if (!addDailyPoints(world, a, b, points)) {
            return;
        }
        int after = before + points;
        int lvlBefore = levelFor(before);
        int lvlAfter = levelFor(after);

        PairKey key = new PairKey(a.method_5667(), b.method_5667());
        TOTAL_POINTS.merge(key, points, Integer::sum);
        if (DEV_MODE) {
            a.method_7353(class_2561.method_43469("message.friendship.plus_many_with", b.method_5477().getString(), points), false);
            b.method_7353(class_2561.method_43469("message.friendship.plus_many_with", a.method_5477().getString(), points), false);
        }

        long day = dayIndex(world);
        // The point count is appended to each role key, for example "…:3" for three points.
        String actorKey = eventKeyFor(reason, true) + ":" + points;
        String targetKey = eventKeyFor(reason, false) + ":" + points;
        pushEvent(new PairKey.DirectionKey(a.method_5667(), b.method_5667()), day, actorKey);
        pushEvent(new PairKey.DirectionKey(b.method_5667(), a.method_5667()), day, targetKey);
        persistEventLine(world, a.method_5667(), b.method_5667(), day, actorKey);
        persistEventLine(world, b.method_5667(), a.method_5667(), day, targetKey);
        // Same first-interaction rule as grantPairInternal, but applied once for the whole bulk
        // grant.
        if (before == 0 && reason != null) {
            addMemory(world, a.method_5667(), b.method_5667().toString(), "memory.friendship.first_interact");
            addMemory(world, b.method_5667(), a.method_5667().toString(), "memory.friendship.first_interact");
        }

        recordPoints(world, a.method_5667(), b.method_5667(), points);
        recordPoints(world, b.method_5667(), a.method_5667(), points);

        // Spawn friendship particles above both players
        spawnFriendshipParticles(world, a, b);

        // Like grantPairAdmin, only the final level is announced for the whole grant.
        if (lvlAfter > lvlBefore) {
            handleLevelUp(world, a, b, lvlAfter);
        }
    }

    /**
     * Adds multiple daily points if under cap.
     */
    private static boolean addDailyPoints(class_3218 world, class_3222 a, class_3222 b, int points) {
        // For example, with a cap of 10 and 8 used today, a request for 3 is refused (11 > 10),
        // while a request for 2 fills the day to exactly 10.
        PairKey key = new PairKey(a.method_5667(), b.method_5667());
        long day = dayIndex(world);
        DAILY_POINTS.putIfAbsent(key, new ConcurrentHashMap<>());
        Map<Long, Integer> m = DAILY_POINTS.get(key);
        int cur = m.getOrDefault(day, 0);
        if (cur + points > maxDailyPerPair()) {
            return false;
        }
        m.put(day, cur + points);
        return true;
    }

    /**
     * One head particle 2 blocks above each player; failures are logged and not rethrown.
     */
    private static void spawnFriendshipParticles(class_3218 world, class_3222 a, class_3222 b) {
        try {
            world.method_14199(
                    ModParticles.FRIENDSHIP_HEAD,
                    a.method_23317(), a.method_23318() + 2.0, a.method_23321(),
                    1, 0.0, 0.0, 0.0, 0.0
            );
            world.method_14199(
                    ModParticles.FRIENDSHIP_HEAD,
                    b.method_23317(), b.method_23318() + 2.0, b.method_23321(),
                    1, 0.0, 0.0, 0.0, 0.0
            );
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn friendship particles", e);
        }
    }

    /**
     * Runs the effects, a server-wide broadcast, HUD messages, achievements, the optional plaque
     * item and memories for one new level.
     */
    private static void handleLevelUp(class_3218 world, class_3222 a, class_3222 b, int newLevel) {
        spawnLevelUpParticles(world, a);
        spawnLevelUpParticles(world, b);

        try {
            world.method_8396(null, a.method_24515(), class_3417.field_14709, class_3419.field_15248, 1.0f, 1.4f);
            world.method_8396(null, b.method_24515(), class_3417.field_14709, class_3419.field_15248, 1.0f, 1.4f);
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to play level up sound", e);
        }

        // A random order decides which name comes first, both in the broadcast and in the plaque
        // data.
        boolean swap = ThreadLocalRandom.current().nextBoolean();
        String n1 = swap ? b.method_5477().getString() : a.method_5477().getString();
        String n2 = swap ? a.method_5477().getString() : b.method_5477().getString();
        String relKey = levelName(newLevel);
        String rel = class_2561.method_43471(relKey).getString();
        // The colour is masked to its lower 24 bits before being used as the chat style colour.
        int rgb = levelChatColor(newLevel);
        class_2561 relT = class_2561
                .method_43471(relKey)
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb & 0xFFFFFF)));
        // Sent to every player on the server, not only this world.
        world.method_8503().method_3760().method_43514(
                class_2561.method_43469("message.friendship.level_up_broadcast", n1, n2, relT), false);

        sendHudSpark(a, "message.friendship.level_up_hud", b.method_5477().getString(), rel);
        sendHudSpark(b, "message.friendship.level_up_hud", a.method_5477().getString(), rel);

        // Check level achievements when both players level up
        FriendshipAchievementHelper.checkLevelUp(world, a, b, newLevel);

        // At or above the memorial level, each player receives a copy of a plaque item that
        // carries both names, both UUIDs, the level and the day count.
        if (newLevel >= FriendshipUnlocks.FRIENDSHIP_MEMORIAL_LEVEL) {
            class_1799 plaque = new class_1799(ModBlocks.FRIENDSHIP_MEMORIAL_ITEM);
            class_2487 beData = new class_2487();
            beData.method_10582("p1n", n1);
            beData.method_10582("p2n", n2);
            beData.method_10582("p1u", swap ? b.method_5667().toString() : a.method_5667().toString());
            beData.method_10582("p2u", swap ? a.method_5667().toString() : b.method_5667().toString());
            beData.method_10569("lvl", newLevel);
            // The day count is at least 1, so a pair with no acquaintance record still shows 1.
            beData.method_10569("days", Math.max(1, daysSinceAcq(world, a, b.method_5667())));
            beData.method_10582("id", "friendship:friendship_memorial");
            plaque.method_57379(class_9334.field_49611, class_9279.method_57456(beData));
            // Each player gets a separate copy, so the two stacks do not share state.
            a.method_31548().method_7398(plaque.method_7972());
            b.method_31548().method_7398(plaque.method_7972());
        }

        // Persist level-memory for each participant individually
        String lvlAkey = a.method_5667().toString();
        String lvlBkey = b.method_5667().toString();
        long lvlDay = dayIndex(world);

        FriendshipStorage.PlayerFile lvlAData = FriendshipStorage.load(world, a.method_5667());
        lvlAData.memories.computeIfAbsent(lvlBkey, k -> new ArrayList<>())
                .add(new FriendshipStorage.EventRecord((int) lvlDay, "memory.friendship.level_up"));
        FriendshipStorage.save(world, a.method_5667(), lvlAData);

        FriendshipStorage.PlayerFile lvlBData = FriendshipStorage.load(world, b.method_5667());
        lvlBData.memories.computeIfAbsent(lvlAkey, k -> new ArrayList<>())
                .add(new FriendshipStorage.EventRecord((int) lvlDay, "memory.friendship.level_up"));
        FriendshipStorage.save(world, b.method_5667(), lvlBData);

        // Max level friendship memory
        if (newLevel >= 6) {
            // The max-level memory uses addMemory, so online players also get the memory HUD
            // notice.
            addMemory(world, a.method_5667(), lvlBkey, "memory.friendship.max_level");
            addMemory(world, b.method_5667(), lvlAkey, "memory.friendship.max_level");
        }

        FriendshipMod.LOGGER.info("Players {} and {} leveled up to {} (level {})", n1, n2, rel, newLevel);
    }

    private static int levelChatColor(int level) {
        return FriendshipLevels.color(level);
    }

    /**
     * Reads only the cache; a pair with no cached total reads 0 even if files hold points.
     */
    public static int totalPoints(class_3222 a, class_3222 b) {
        return TOTAL_POINTS.getOrDefault(new PairKey(a.method_5667(), b.method_5667()), 0);
    }

    /**
     * Falls back to a's file when the cache holds 0 or nothing.
     */
    public static int totalPoints(class_3218 world, class_3222 a, UUID partner) {
        int cached = TOTAL_POINTS.getOrDefault(new PairKey(a.method_5667(), partner), 0);
        if (cached > 0) {
            return cached;
        }

        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, a.method_5667());
        return pf.points.getOrDefault(partner.toString(), 0);
    }

    /**
     * Today's count toward the cap; a pair with no daily map reads 0.
     */
    public static int todayPoints(class_3218 world, class_3222 a, UUID partner) {
        long day = dayIndex(world);
        Map<Long, Integer> m = DAILY_POINTS.get(new PairKey(a.method_5667(), partner));
        return m != null ? m.getOrDefault(day, 0) : 0;
    }

    public static int levelFor(int points) {
        return FriendshipLevels.levelFor(points);
    }

    public static String levelName(int level) {
        return FriendshipLevels.name(level);
    }

    /**
     * Counted from day 1. For example, first met on day 10 and now day 12 gives 3.
     */
    public static int daysSinceAcq(class_3218 world, class_3222 a, UUID partner) {
        long day = dayIndex(world);

        // Load persistent first acquaintance day
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, a.method_5667());
        Long first = pf.firstAcqDay.get(partner.toString());
        if (first != null) {
            long diff = day - first;
            return (int) diff + 1;
        }

        // No first record but player has points? Initialize to current day as Day 1.
        if (pf.points.getOrDefault(partner.toString(), 0) > 0) {
            // A pair with points but no stored day is treated as first met today, and that day is
            // saved so later calls count from it.
            pf.firstAcqDay.put(partner.toString(), day);
            FriendshipStorage.save(world, a.method_5667(), pf);
            return 1;
        }
        return 0;
    }

    /**
     * Checks a's friend list, a's own toggle and the cached pair level; b's toggle is not
     * consulted.
     */
    public static boolean noDamageBetween(class_3222 a, class_3222 b) {
        return isFriend(a.method_51469(), a, b)
                && skillEnabled(a, SK_NODMG)
                && levelFor(totalPoints(a, b)) >= MIN_LEVEL_FOR_NO_DAMAGE;
    }

    public static boolean isNear(class_3222 a, class_3222 b) {
        return near(a, b);
    }

    /**
     * Needs both an expired or missing cooldown and the teleport skill switched on.
     */
    public static boolean canTeleport(class_3222 p) {
        Long until = TP_COOLDOWN_UNTIL.get(p.method_5667());
        return (until == null || System.currentTimeMillis() >= until) && skillEnabled(p, SK_TP);
    }

    /**
     * Rounds up to whole seconds; for example, 1,500 ms left gives 2, and an expired cooldown
     * gives 0.
     */
    public static int teleportRemaining(class_3222 p) {
        Long until = TP_COOLDOWN_UNTIL.get(p.method_5667());
        if (until == null) return 0;
        long rem = until - System.currentTimeMillis();
        return rem > 0 ? (int) Math.ceil(rem / 1000.0) : 0;
    }

    public static int prankCooldownRemaining(class_3222 p) {
        Long until = PRANK_COOLDOWN_UNTIL.get(p.method_5667());
        if (until == null) return 0;
        long rem = until - System.currentTimeMillis();
        return rem > 0 ? (int) Math.ceil(rem / 1000.0) : 0;
    }

    /**
     * The cooldown starts from now; for example, 30 seconds sets the end time 30,000 ms ahead.
     */
    public static void setTeleportCooldown(class_3222 p, int sec) {
        TP_COOLDOWN_UNTIL.put(p.method_5667(), System.currentTimeMillis() + sec * MS_PER_SECOND);
    }

    public static boolean isTeleportCasting(class_3222 p) {
        return TELEPORT_CASTS.containsKey(p.method_5667());
    }

    /**
     * Picks its own target through findTeleportTarget and then runs the same checks as the
     * two-argument version.
     */
    public static boolean startTeleportCast(class_3222 p) {
        if (!canTeleport(p) || isTeleportCasting(p)) {
            return false;
        }

        class_3222 target = findTeleportTarget(p);
        if (target == null) {
            return false;
        }
        return startTeleportCast(p, target);
    }

    public static boolean startTeleportCast(class_3222 p, class_3222 target) {
        if (!canTeleport(p) || isTeleportCasting(p) || target == null) {
            return false;
        }
        if (!isTeleportTargetQualified(p, target)) {
            return false;
        }

        // The start block and sneak flag are stored with the cast, because the interruption checks
        // compare against them.
        TELEPORT_CASTS.put(p.method_5667(), new TeleportCast(target.method_5667(), TELEPORT_CAST_TICKS));
        TELEPORT_CAST_START_POS.put(p.method_5667(), p.method_24515());
        TELEPORT_CAST_START_SNEAK.put(p.method_5667(), p.method_5715());
        // Sends the empty progress bar at once; tickTeleportCasts refreshes it each tick.
        sendTeleportCastBar(p, TELEPORT_CAST_TICKS);
        return true;
    }

    /**
     * Loads the player's file on every call; a missing key returns defaultVal.
     */
    public static int getPlayerSetting(class_3222 p, String key, int defaultVal) {
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(p.method_51469(), p.method_5667());
        return pf.playerSettings.getOrDefault(key, defaultVal);
    }

    public static void setPlayerSetting(class_3222 p, String key, int value) {
        class_3218 world = p.method_51469();
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, p.method_5667());
        pf.playerSettings.put(key, value);
        FriendshipStorage.save(world, p.method_5667(), pf);
    }

    /**
     * Returns a copy, so changes to it do not reach the player's file.
     */
    public static Map<String, Integer> getAllPlayerSettings(class_3222 p) {
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(p.method_51469(), p.method_5667());
        return new LinkedHashMap<>(pf.playerSettings);
    }

    /**
     * Moves the player straight away, without a cast or interruption check.
     */
    public static boolean tryTeleportToNearest(class_3222 p) {
        if (!canTeleport(p)) {
            return false;
        }

        class_3222 nearest = findTeleportTarget(p);
        if (nearest == null) {
            return false;
        }

        completeTeleport(p, nearest);
        return true;
    }

    /**
     * Requires distinct, non-null players, a friend entry in p's file and at least level 2 from
     * the cached total.
     */
    public static boolean isTeleportTargetQualified(class_3222 p, class_3222 target) {
        return p != null
                && target != null
                && p != target
                && isFriend(p.method_51469(), p, target)
                && levelFor(totalPoints(p, target)) >= MIN_LEVEL_FOR_TELEPORT;
    }

    /**
     * A qualified player in the same world is preferred, by squared block distance; only when
     * there is none is a random qualified player in another world chosen.
     */
    public static class_3222 findTeleportTarget(class_3222 p) {
        class_3222 sameWorldNearest = null;
        List<class_3222> otherWorldQualified = new ArrayList<>();
        double best = Double.MAX_VALUE;

        for (class_3222 other : p.method_5682().method_3760().method_14571()) {
            if (other == p || !isTeleportTargetQualified(p, other)) {
                continue;
            }

            if (p.method_51469() == other.method_51469()) {
                double d = p.method_24515().method_10262(other.method_24515());
                if (d < best) {
                    best = d;
                    sameWorldNearest = other;
                }
            } else {
                otherWorldQualified.add(other);
            }
        }

        if (sameWorldNearest != null) {
            return sameWorldNearest;
        }
        if (otherWorldQualified.isEmpty()) {
            return null;
        }
        // For example, with three qualified players elsewhere, each has a 1-in-3 chance.
        return otherWorldQualified.get(ThreadLocalRandom.current().nextInt(otherWorldQualified.size()));
    }

    private static void tickTeleportCasts(MinecraftServer server) {
        // Iterates a copy, because entries are removed or replaced during the loop.
        for (Map.Entry<UUID, TeleportCast> entry : new ArrayList<>(TELEPORT_CASTS.entrySet())) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // A caster who left the server drops the cast and its start data.
            if (player == null) {
                TELEPORT_CASTS.remove(entry.getKey());
                TELEPORT_CAST_START_POS.remove(entry.getKey());
                TELEPORT_CAST_START_SNEAK.remove(entry.getKey());
                continue;
            }

            TeleportCast cast = entry.getValue();
            class_3222 target = server.method_3760().method_14602(cast.target());
            // A target who has gone offline, or a caster whose cooldown or skill toggle now
            // forbids teleporting, also ends the cast, with no message.
            if (target == null || !canTeleport(player)) {
                TELEPORT_CASTS.remove(entry.getKey());
                TELEPORT_CAST_START_POS.remove(entry.getKey());
                TELEPORT_CAST_START_SNEAK.remove(entry.getKey());
                continue;
            }
            
            // Check interruption based on setting
            int interruptSetting = getPlayerSetting(player, SETTING_INTERRUPT, 0);
            boolean interrupted = false;
            
            // In sneak mode, a caster who was sneaking at the start is allowed to keep sneaking;
            // releasing clears the flag, so sneaking again interrupts the cast.
            if (interruptSetting == 0) {
                // Sneak interruption:
                // If already sneaking at start, allow it. Only interrupt if they START sneaking now.
                boolean startSneak = TELEPORT_CAST_START_SNEAK.getOrDefault(player.method_5667(), false);
                if (player.method_5715()) {
                    if (!startSneak) {
                        interrupted = true;
                    }
                } else if (startSneak) {
                    // Not sneaking now, so update startSneak to false so re-sneaking interrupts
                    TELEPORT_CAST_START_SNEAK.put(player.method_5667(), false);
                }
            } else if (interruptSetting == 1) {
                // Movement interruption
                class_2338 startPos = TELEPORT_CAST_START_POS.get(player.method_5667());
                // In move mode, any change of block position interrupts the cast; a missing start
                // position never interrupts.
                if (startPos != null && !startPos.equals(player.method_24515())) {
                    interrupted = true;
                }
            }
            
            // Interruption clears the cast and its start data and warns the caster.
            if (interrupted) {
                TELEPORT_CASTS.remove(entry.getKey());
                TELEPORT_CAST_START_POS.remove(entry.getKey());
                TELEPORT_CAST_START_SNEAK.remove(entry.getKey());
                sendHudWarn(player, "message.friendship.teleport_interrupted");
                continue;
            }

            // next is the number of ticks left after this one.
            int next = cast.ticksLeft() - 1;
            sendTeleportCastBar(player, next);
            // Particles appear when next is a multiple of 5 and on the last two ticks.
            if (next % 5 == 0 || next <= 1) {
                spawnTeleportCastParticles(player);
            }
            // The departure animation plays over the last ticks of the cast.
            if (next == TELEPORT_OUT_ANIMATION_TICKS) {
                // Fires once, when 40 ticks remain.
                broadcastNamedActionAnimation(player.method_51469(), player, TELEPORT_OUT_ANIMATION, TELEPORT_OUT_ANIMATION_TICKS);
            }
            // On completion, friendship, level and cooldown are checked again, so a friendship
            // that ended during the cast cancels the move.
            if (next <= 0) {
                TELEPORT_CASTS.remove(entry.getKey());
                TELEPORT_CAST_START_POS.remove(entry.getKey());
                TELEPORT_CAST_START_SNEAK.remove(entry.getKey());
                if (isFriend(player.method_51469(), player, target)
                        && levelFor(totalPoints(player, target)) >= MIN_LEVEL_FOR_TELEPORT
                        && teleportRemaining(player) <= 0) {
                    completeTeleport(player, target);
                }
                continue;
            }
            // The cast continues with one fewer tick.
            TELEPORT_CASTS.put(entry.getKey(), new TeleportCast(cast.target(), next));
        }
    }

    private static void completeTeleport(class_3222 p, class_3222 nearest) {
        // The caster is placed at the target's world, position and rotation.
        p.method_14251(nearest.method_51469(), nearest.method_23317(), nearest.method_23318(), nearest.method_23321(), nearest.method_36454(), nearest.method_36455());
        // The arrival animation plays after the teleport.
        broadcastNamedActionAnimation(p.method_51469(), p, TELEPORT_IN_ANIMATION, TELEPORT_IN_ANIMATION_TICKS);
        spawnTeleportArrivalParticles(nearest);
        // The cooldown starts after arrival, and its length is sent to the client in
        // TeleportStartedPayload.
        setTeleportCooldown(p, FriendshipConfig.teleportCooldownSeconds());
        ServerPlayNetworking.send(p, new TeleportStartedPayload(FriendshipConfig.teleportCooldownSeconds()));
        sendHudTeleport(p, "message.friendship.teleport_done", nearest.method_5477().getString());
        sendHudTeleport(nearest, "message.friendship.teleport_arrived", p.method_5477().getString());
        FriendshipTutorialHelper.markTutorialCompleted(p, "tutorial_teleport");
        FriendshipMod.LOGGER.debug("Player {} teleported to {}", p.method_5477().getString(), nearest.method_5477().getString());
    }

    private static void spawnTeleportCastParticles(class_3222 player) {
        class_3218 world = player.method_51469();
        world.method_14199(class_2398.field_11214,
                player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                16, 0.45, 0.8, 0.45, 0.08);
        world.method_14199(class_2398.field_11249,
                player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                6, 0.35, 0.65, 0.35, 0.02);
    }

    private static void spawnTeleportArrivalParticles(class_3222 target) {
        class_3218 world = target.method_51469();
        world.method_14199(class_2398.field_11214,
                target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
                36, 0.7, 1.0, 0.7, 0.12);
        world.method_14199(class_2398.field_11249,
                target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
                12, 0.55, 0.85, 0.55, 0.04);
    }

    /**
     * Ten characters filled in proportion to elapsed ticks. For example, 45 ticks left gives (60 −
     * 45) × 10 / 60 = 2, so the bar reads ">>--------".
     */
    private static void sendTeleportCastBar(class_3222 player, int ticksLeft) {
        int total = 10;
        int filled = Math.max(0,
                Math.min(total, (TELEPORT_CAST_TICKS - ticksLeft) * total / TELEPORT_CAST_TICKS));

        StringBuilder bar = new StringBuilder(total);
        for (int i = 0; i < total; i++) {
            bar.append(i < filled ? '>' : '-');
        }
        FriendshipHudHelper.sendHud(player,
                "message.friendship.teleport_cast",
                HudMessagePayload.TONE_TELEPORT,
                14,
                bar.toString());
    }

    /**
     * Runs only for a health drop that ends above 0 and at 2.0 or less, with the revive skill on
     * and a qualified partner nearby; larger remaining health does nothing.
     */
    private static void handleTotemRevive(class_3218 world, class_3222 victim, float prevHp, float nowHp) {
        // Check toggle
        if (!skillEnabled(victim, SK_REVIVE)) return;
        // Only when the victim is close to 0 but alive; a death is left to tryReviveOnDeath
        if (nowHp > 2.0f || nowHp <= 0.0f) return;
        // Find qualified nearby partner
        class_3222 partner = nearestQualified(world, victim, MIN_LEVEL_FOR_REVIVE);
        // The nearest friend in range with at least level 4 acts as the partner; with none nearby,
        // nothing happens.
        if (partner == null) return;

        // An active revive cooldown blocks the revive.
        Long until = TOTEM_COOLDOWN_UNTIL.get(victim.method_5667());
        if (until != null && System.currentTimeMillis() < until) return;

        performRevive(world, victim, partner);
    }

    private static void performRevive(class_3218 world, class_3222 victim, class_3222 partner) {
        // Restore HP and grant regeneration + absorption
        victim.method_6033(1.0f);
        // Health is set to 1.0, then two effects of 100 and 600 ticks are added.
        victim.method_6092(new class_1293(class_1294.field_5924, 100, 0, true, true, true));
        victim.method_6092(new class_1293(class_1294.field_5898, 600, 0, true, true, true));
        // The victim is moved to the partner's world, position and rotation.
        victim.method_14251(partner.method_51469(), partner.method_23317(), partner.method_23318(), partner.method_23321(), partner.method_36454(), partner.method_36455());
        // The cooldown starts from now and lasts the configured revive cooldown.
        TOTEM_COOLDOWN_UNTIL.put(victim.method_5667(), System.currentTimeMillis() + reviveCooldownMs());
        // The achievement counter is credited to the partner, not the victim.
        FriendshipAchievementHelper.incrementCounter(partner.method_51469(), partner, victim, AchievementType.REVIVE_5, 1);

        victim.method_7353(class_2561.method_43471("message.friendship.revived"), false);
        try {
            class_2392 eff = new class_2392(class_2398.field_11218, new class_1799(ModItems.FRIENDSHIP_BADGE));
            world.method_14199(eff,
                    victim.method_23317(), victim.method_23318() + 2.0, victim.method_23321(),
                    12, 0.0D, 0.15D, 0.0D, 0.1D
            );
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn revive particles", e);
        }
        try {
            world.method_14199(ModParticles.FRIENDSHIP_WARMLIGHT,
                    victim.method_23317(), victim.method_23318() + 1.5, victim.method_23321(),
                    6, 0.4, 0.2, 0.4, 0.01);
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn revive warmlight particles", e);
        }
        // This time feeds reviveRecentlyActive's 10 second window.
        TOTEM_LAST_TS.put(victim.method_5667(), System.currentTimeMillis());

        // Send recovery packet to client with cooldown seconds
        try {
            ServerPlayNetworking.send(victim, new ReviveStartedPayload(FriendshipConfig.reviveCooldownSeconds()));
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to send revive packet", e);
        }

        // Persist revive memory for each participant individually
        long revDay = dayIndex(world);
        String revVictimKey = victim.method_5667().toString();
        String revPartnerKey = partner.method_5667().toString();

        FriendshipStorage.PlayerFile revVData = FriendshipStorage.load(world, victim.method_5667());
        revVData.memories.computeIfAbsent(revPartnerKey, k -> new ArrayList<>())
                .add(new FriendshipStorage.EventRecord((int) revDay, "memory.friendship.revive"));
        FriendshipStorage.save(world, victim.method_5667(), revVData);

        FriendshipStorage.PlayerFile revPData = FriendshipStorage.load(world, partner.method_5667());
        revPData.memories.computeIfAbsent(revVictimKey, k -> new ArrayList<>())
                .add(new FriendshipStorage.EventRecord((int) revDay, "memory.friendship.revive"));
        FriendshipStorage.save(world, partner.method_5667(), revPData);

        FriendshipMod.LOGGER.info("Player {} was revived by partner {}", victim.method_5477().getString(), partner.method_5477().getString());
    }

    /**
     * Searches only this world; each candidate must be near, a friend in p's file and at or above
     * minLevel, and the smallest squared block distance wins.
     */
    private static class_3222 nearestQualified(class_3218 world, class_3222 p, int minLevel) {
        class_3222 nearest = null;
        double best = Double.MAX_VALUE;
        for (class_3222 other : world.method_18456()) {
            if (other == p) {
                continue;
            }

            if (!near(p, other)) {
                continue;
            }
            // Must also be a friend (confirmed friendship)
            if (!isFriend(world, p, other)) {
                continue;
            }
            int lvl = levelFor(totalPoints(p, other));
            if (lvl < minLevel) {
                continue;
            }
            double d = p.method_24515().method_10262(other.method_24515());
            if (d < best) {
                best = d;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * Returns true only when a revive was performed.
     */
    public static boolean tryReviveOnDeath(class_3222 victim, class_1282 source) {
        if (!skillEnabled(victim, SK_REVIVE)) {
            return false;
        }

        // Deaths from the out_of_world and generic_kill damage types are never revived.
        if (source.method_49708(class_5321.method_29179(class_7924.field_42534, class_2960.method_60654("out_of_world")))) {
            // The two damage types are resolved by id on each call.
            return false;
        }

        if (source.method_49708(class_5321.method_29179(class_7924.field_42534, class_2960.method_60654("generic_kill")))) {
            return false;
        }

        // Uses the same partner search and cooldown as handleTotemRevive, but with no health
        // window.
        class_3222 partner = nearestQualified(victim.method_51469(), victim, MIN_LEVEL_FOR_REVIVE);
        if (partner == null) {
            return false;
        }

        Long until = TOTEM_COOLDOWN_UNTIL.get(victim.method_5667());
        if (until != null && System.currentTimeMillis() < until) {
            return false;
        }

        performRevive(victim.method_51469(), victim, partner);
        return true;
    }

    /**
     * The other player must be within the general range and within 3 blocks, and the from-to level
     * must reach the head pat unlock level.
     */
    public static boolean tryPat(class_3218 world, class_3222 from, class_3222 to) {
        if (!near(from, to)) {
            return false;
        }
        if (!closeNear(from.method_19538(), to.method_19538(), CLOSE_DISTANCE_HEADPAT)) {
            return false;
        }
        if (levelFor(totalPoints(from, to)) < FriendshipUnlocks.HEADPAT_LEVEL) {
            return false;
        }

        long day = dayIndex(world);
        HEADPAT_GIVEN.putIfAbsent(day, ConcurrentHashMap.newKeySet());
        Set<PairKey.DirectionKey> set = HEADPAT_GIVEN.get(day);
        PairKey.DirectionKey key = new PairKey.DirectionKey(from.method_5667(), to.method_5667());
        // add returns false when this direction already patted today, so points and the
        // advancement come only from the first pat of the day.
        boolean first = set.add(key);

        // Grant points and the headpat advancement to the performer on first pat of the day
        if (first) {
            grantPairWithReason(world, from, to, 1, ActionType.HEADPAT);
            try {
                // The advancement is looked up by id; a missing advancement is skipped, and lookup
                // errors are logged at debug level.
                class_8779 adv = world.method_8503().method_3851().method_12896(class_2960.method_60655("friendship", "headpat"));
                if (adv != null) {
                    from.method_14236().method_12878(adv, "done");
                }
            } catch (Exception e) {
                FriendshipMod.LOGGER.debug("Failed to grant headpat advancement", e);
            }
        }

        // Visual/audio feedback for every pat attempt
        int durationTicks = 13;
        // Sound, particles and a 13 tick animation run on every pat that passes the checks,
        // including repeats.
        String animName = "animation.friendship_pat";
        from.method_37908().method_8396(null, to.method_24515(), class_3417.field_15051, class_3419.field_15248, 1.0f, 1.0f);
        spawnPatParticles(world, to);
        broadcastNamedActionAnimation(world, from, animName, durationTicks);

        // The head pat counter counts every pat, not only the first of the day.
        FriendshipAchievementHelper.incrementCounter(world, from, to, AchievementType.HEADPAT_50, 1);

        // BigCry integration: stop passive cry and grant comfort bonus
        if (BigCryIntegration.isLoaded() && BigCryIntegration.isCrying(to)) {
            // The comfort bonus is once per direction per day. It grants 2 points in one bulk
            // grant, which needs 2 points of room under today's cap.
            COMFORT_CRY_GIVEN.putIfAbsent(day, ConcurrentHashMap.newKeySet());
            if (COMFORT_CRY_GIVEN.get(day).add(key)) {
                grantPairBulk(world, from, to, 2, ActionType.COMFORT_CRY);
                // Only a passive cry is stopped; other cries continue after the bonus.
                if (BigCryIntegration.isPassiveCry(to)) {
                    BigCryIntegration.stopCry(to);
                }
            }
        }

        return true;
    }

    /**
     * Three particles at random angles, 0.25 to 0.56 blocks from the target horizontally and 1.2
     * to 2.1 blocks up, each randomly one of three kinds.
     */
    private static void spawnPatParticles(class_3218 world, class_3222 target) {
        try {
            for (int i = 0; i < 3; i++) {
                double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0D);
                double radius = ThreadLocalRandom.current().nextDouble(0.25D, 0.56D);
                double x = target.method_23317() + Math.cos(angle) * radius;
                double y = target.method_23318() + ThreadLocalRandom.current().nextDouble(1.2D, 2.1D);
                double z = target.method_23321() + Math.sin(angle) * radius;
                class_2400 particle = switch (ThreadLocalRandom.current().nextInt(3)) {
                    case 0 -> ModParticles.FRIENDSHIP_GREENHART;
                    case 1 -> ModParticles.FRIENDSHIP_HEAD;
                    default -> ModParticles.FRIENDSHIP_WARMLIGHT;
                };
                world.method_14199(particle,
                        x, y, z,
                        1,
                        0.02D, 0.03D, 0.02D,
                        0.004D);
            }
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn pat particles", e);
        }
    }

    /**
     * Three particle bursts at set heights above the player; failures are logged.
     */
    private static void spawnLevelUpParticles(class_3218 world, class_3222 target) {
        try {
            world.method_14199(ModParticles.FRIENDSHIP_GREENHART,
                    target.method_23317(), target.method_23318() + 1.35D, target.method_23321(),
                    9,
                    0.45D, 0.55D, 0.45D,
                    0.018D);
            world.method_14199(ModParticles.FRIENDSHIP_WARMLIGHT,
                    target.method_23317(), target.method_23318() + 1.15D, target.method_23321(),
                    10,
                    0.60D, 0.48D, 0.60D,
                    0.012D);
            world.method_14199(ModParticles.FRIENDSHIP_HEAD,
                    target.method_23317(), target.method_23318() + 2.0D, target.method_23321(),
                    4,
                    0.2D, 0.18D, 0.2D,
                    0.01D);
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn level up particles", e);
        }
    }

    /**
     * Checks run in a fixed order and the first failure's message key is returned; null means the
     * link may start. Distance needs both the general range and 4 blocks.
     */
    public static String linkFailureKey(class_3218 world, class_3222 controller, class_3222 target) {
        if (!near(controller, target) || !closeNear(controller.method_19538(), target.method_19538(), 4.0D)) return "message.friendship.link_failed_distance";
        if (!isFriend(world, controller, target)) return "message.friendship.link_failed_not_friend";
        if (levelFor(totalPoints(controller, target)) < FriendshipUnlocks.LINK_LEVEL) return "message.friendship.link_failed_level";
        if (!skillEnabled(target, SK_LINK)) return "message.friendship.link_failed_disabled_target";
        // Any existing link, carry, kick lock, vehicle or passenger on either side makes both
        // players count as busy.
        if (isLinkParticipant(controller.method_5667())
                || isLinkParticipant(target.method_5667())
                || isCarryParticipant(controller.method_5667())
                || isCarryParticipant(target.method_5667())
                || isPrankKickLocked(controller)
                || isPrankKickLocked(target)
                || controller.method_5854() != null
                || target.method_5854() != null
                || !controller.method_5685().isEmpty()
                || !target.method_5685().isEmpty()) return "message.friendship.link_failed_busy";
        return null;
    }

    public static boolean tryStartLink(class_3218 world, class_3222 controller, class_3222 target) {
        if (linkFailureKey(world, controller, target) != null) {
            return false;
        }

        UUID controllerId = controller.method_5667();
        UUID targetId = target.method_5667();
        // Both max health values are read before anything changes; without a max health attribute
        // on the target, the link does not start.
        double controllerMax = controller.method_45325(class_5134.field_23716);
        double targetMax = target.method_45325(class_5134.field_23716);
        class_1324 targetMaxAttr = target.method_5996(class_5134.field_23716);
        if (targetMaxAttr == null) return false;

        // Save controller's original state BEFORE switching to spectator
        class_1934 originalGameMode = controller.field_13974.method_14257();
        // The controller's state is gathered before anything is changed: inventory, selected slot,
        // experience, original game mode and partner UUID.
        class_2487 savedInv = savePlayerInventoryToNbt(controller);
        savedInv.method_10582("linkOriginalGameMode", originalGameMode.name());
        savedInv.method_25927("linkPartner", targetId);

        // Persist controller's inventory to disk (survives server crash)
        saveLinkInventoryToFile(world.method_8503(), controllerId, savedInv);

        // Clear controller's inventory
        controller.method_31548().method_5448();

        // The session keeps the pre-link health values so that stopLinkSession can put them back.
        LINK_BY_CONTROLLER.put(controllerId, new LinkSession(controllerId, targetId, controllerMax, targetMax,
                controller.method_6032(), target.method_6032(), originalGameMode, savedInv));
        // The reverse index lets either participant look the session up.
        LINK_CONTROLLER_BY_TARGET.put(targetId, controllerId);

        // The target's max health becomes the sum of both, and its health the smaller of that sum
        // and both healths added; for example, 20 + 20 max and 15 + 10 health gives 25 of 40.
        targetMaxAttr.method_6192(controllerMax + targetMax);
        target.method_6033(Math.min((float) (controllerMax + targetMax), controller.method_6032() + target.method_6032()));

        // Set controller to spectator mode on the server.
        controller.field_13974.method_30118(class_1934.field_9219);

        // Sent to every player on the server; the animation and effects are sent only to this
        // world.
        broadcastLinkState(world, controllerId, targetId, true);
        broadcastNamedActionAnimation(world, controllerId, "animation.friendship_Link", 30);
        spawnLinkStartEffects(world, controller, target);
        sendHudLink(controller, "message.friendship.link_started", target.method_5477().getString());
        sendHudLink(target, "message.friendship.link_targeted", controller.method_5477().getString());
        return true;
    }

    /**
     * Works from either side of the link.
     */
    public static boolean stopLinkFor(MinecraftServer server, class_3222 player) {
        UUID playerId = player.method_5667();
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
     * Passes the leaving player's object along so that restoration can still use it after the
     * player has left the player list.
     */
    public static void handleLinkDisconnect(MinecraftServer server, class_3222 player) {
        UUID playerId = player.method_5667();
        LinkSession session = LINK_BY_CONTROLLER.get(playerId);
        if (session == null) {
            UUID controllerId = LINK_CONTROLLER_BY_TARGET.get(playerId);
            if (controllerId != null) {
                session = LINK_BY_CONTROLLER.get(controllerId);
            }
        }
        if (session != null) {
            stopLinkSession(server, session, player);
        }
    }

    /**
     * Commands from a player with no active session are ignored; a target who has left ends the
     * session.
     */
    public static void applyLinkControl(class_3222 controller, LinkControlPayload payload) {
        LinkSession session = LINK_BY_CONTROLLER.get(controller.method_5667());
        if (session == null) return;
        class_3222 target = findPlayerByUuid(controller.method_5682().method_3760().method_14571(), session.target());
        if (target == null) {
            stopLinkSession(controller.method_5682(), session);
            return;
        }

        // Set rotation
        target.method_36456(payload.yaw());
        // The target's rotation and sneak flag are set from the controller's input.
        target.method_36457(payload.pitch());
        target.method_5847(payload.yaw());
        target.field_6283 = payload.yaw();
        target.method_5660(payload.sneak());

        // Apply movement
        double forward = (payload.forward() ? 1.0D : 0.0D) - (payload.back() ? 1.0D : 0.0D);
        // Each of forward and sideways is −1, 0 or 1, from opposite key pairs.
        double sideways = (payload.left() ? 1.0D : 0.0D) - (payload.right() ? 1.0D : 0.0D);
        if (forward != 0.0D || sideways != 0.0D) {
            double yawRad = Math.toRadians(payload.yaw());
            class_243 fwd = new class_243(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
            class_243 side = new class_243(Math.cos(yawRad), 0.0D, Math.sin(yawRad));
            // The combined vector is normalized, so diagonal input is no faster. For example, at
            // yaw 90° with forward and left both held, fwd = (−1, 0, 0) and side = (0, 0, 1) give
            // (−0.707, 0, 0.707), which scaled by 0.25 is about (−0.177, 0, 0.177).
            class_243 move = fwd.method_1021(forward).method_1019(side.method_1021(sideways)).method_1029();
            double speed = payload.sneak() ? 0.08D : 0.25D;
            // Only horizontal velocity is replaced; the vertical part is kept from the target's
            // current motion.
            target.method_18800(move.field_1352 * speed, target.method_18798().field_1351, move.field_1350 * speed);
            target.field_6037 = true;
        }
        // A jump is applied only when the target's method_24828 check passes.
        if (payload.jump() && target.method_24828()) {
            target.method_6043();
            target.field_6037 = true;
        }

        // Apply swing animation and trigger attack/use
        if (payload.attackPressed() || payload.usePressed()) {
            target.method_23667(class_1268.field_5808, true);
        }
        // A fresh press acts now and records the tick, so held repeats start 4 ticks later.
        if (payload.attackPressed()) {
            LINK_LAST_ATTACK_TICK.put(controller.method_5667(), target.field_6012);
            performLinkAttack(target);
        } else {
            // While held, attacks repeat at most every LINK_HELD_ATTACK_INTERVAL_TICKS; releasing
            // clears the stored tick.
            if (shouldRepeatHeldAction(LINK_LAST_ATTACK_TICK, controller.method_5667(), target.field_6012, payload.attackHeld(), LINK_HELD_ATTACK_INTERVAL_TICKS)) {
                performLinkAttack(target);
            }
        }
        // A fresh use press resolves a block hit or an item use; a held use only keeps the use
        // going.
        if (payload.usePressed()) {
            LINK_LAST_USE_TICK.put(controller.method_5667(), target.field_6012);
            performLinkUse(target);
        } else {
            if (shouldRepeatHeldAction(LINK_LAST_USE_TICK, controller.method_5667(), target.field_6012, payload.useHeld(), LINK_HELD_USE_INTERVAL_TICKS)) {
                continueLinkUse(target);
            }
        }
        // A release ends an ongoing use on the target.
        if (payload.useReleased()) {
            if (target.method_6115()) {
                target.method_6075();
            }
        }
    }

    /**
     * For example, with an interval of 4 and a press at tick 100, held calls at ticks 101 to 103
     * return false, and tick 104 returns true and stores 104.
     */
    private static boolean shouldRepeatHeldAction(Map<UUID, Integer> lastTicks, UUID controllerId, int currentTick, boolean held, int intervalTicks) {
        if (!held) {
            lastTicks.remove(controllerId);
            return false;
        }

        // The default is Integer.MIN_VALUE / 2 and not MIN_VALUE: 100 − MIN_VALUE would overflow
        // to a negative number and fail the test, while 100 − MIN_VALUE / 2 stays positive and
        // passes.
        int lastTick = lastTicks.getOrDefault(controllerId, Integer.MIN_VALUE / 2);
        if (currentTick - lastTick < intervalTicks) {
            return false;
        }

        lastTicks.put(controllerId, currentTick);
        return true;
    }

    private static void performLinkAttack(class_3222 target) {
        // An attack is made only when an entity is found in front of the target.
        class_1297 hit = findLinkAttackTarget(target);
        if (hit != null) {
            target.method_7324(hit);
        }
    }

    private static void performLinkUse(class_3222 target) {
        class_3965 hitResult = raycastForBlockUse(target);
        // A block hit uses the block path; otherwise the held item is used in the air. Either way
        // continueLinkUse runs afterwards.
        if (hitResult.method_17783() == class_239.class_240.field_1332) {
            target.field_13974.method_14262(target, target.method_37908(), target.method_5998(class_1268.field_5808), class_1268.field_5808, hitResult);
        } else {
            target.field_13974.method_14256(target, target.method_37908(), target.method_5998(class_1268.field_5808), class_1268.field_5808);
        }
        continueLinkUse(target);
    }

    private static void continueLinkUse(class_3222 target) {
        // A use is started only when none is running and the main-hand stack is not empty.
        if (!target.method_6115() && !target.method_5998(class_1268.field_5808).method_7960()) {
            target.method_6019(class_1268.field_5808);
        }
    }

    /**
     * Searches a box swept 4 blocks along the look direction and grown by 1, and keeps the nearest
     * entity within 4 blocks whose direction has a dot product of at least 0.92 with the look.
     */
    private static class_1297 findLinkAttackTarget(class_3222 player) {
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0F).method_1029();
        class_1297 bestEntity = null;
        double bestDistance = 4.0D;
        class_238 box = player.method_5829().method_18804(look.method_1021(4.0D)).method_1014(1.0D);
        for (class_1297 entity : player.method_37908().method_8333(player, box, candidate ->
                candidate.method_5732() && !candidate.method_7325())) {
            class_243 center = entity.method_5829().method_1005();
            class_243 toEntity = center.method_1020(eye);
            double distance = toEntity.method_1033();
            if (distance <= 0.001D || distance > bestDistance) continue;
            if (look.method_1026(toEntity.method_1029()) < 0.92D) continue;
            bestDistance = distance;
            bestEntity = entity;
        }
        return bestEntity;
    }

    private static class_3965 raycastForBlockUse(class_3222 player) {
        // The ray length comes from the player's method_55754 value.
        double maxDist = player.method_55754();
        return (class_3965) player.method_5745(maxDist, 1.0F, false);
    }

    /**
     * Plays two sounds, then places 8 points along the line between the players at fractions 1/9
     * to 8/9 of the way, and ends with bursts at the target.
     */
    private static void spawnLinkStartEffects(class_3218 world, class_3222 controller, class_3222 target) {
        world.method_8396(null, controller.method_24515(), class_3417.field_14703, class_3419.field_15248, 0.75f, 1.55f);
        world.method_8396(null, target.method_24515(), class_3417.field_14879, class_3419.field_15248, 0.45f, 1.35f);
        try {
            class_243 from = controller.method_19538().method_1031(0.0D, 1.0D, 0.0D);
            class_243 to = target.method_19538().method_1031(0.0D, 1.0D, 0.0D);
            class_243 delta = to.method_1020(from);
            for (int i = 0; i < 8; i++) {
                double t = (i + 1) / 9.0D;
                class_243 p = from.method_1019(delta.method_1021(t));
                world.method_14199(class_2398.field_11207,
                        p.field_1352, p.field_1351, p.field_1350, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                world.method_14199(class_2398.field_11214,
                        p.field_1352, p.field_1351, p.field_1350, 2, 0.05D, 0.05D, 0.05D, 0.02D);
            }
            world.method_14199(class_2398.field_11249,
                    target.method_23317(), target.method_23318() + 1.1D, target.method_23321(),
                    14, 0.35D, 0.45D, 0.35D, 0.03D);
            world.method_14199(ModParticles.FRIENDSHIP_STAR,
                    target.method_23317(), target.method_23318() + 1.35D, target.method_23321(),
                    10, 0.35D, 0.5D, 0.35D, 0.02D);
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn link start particles", e);
        }
    }

    private static void spawnLinkSustainEffects(class_3222 target) {
        // Runs only when the target's field_6012 is a multiple of 5, with an extra particle at
        // multiples of 15; for example, 30 shows both.
        if (target.field_6012 % 5 != 0) return;
        try {
            target.method_51469().method_14199(ModParticles.FRIENDSHIP_STAR,
                    target.method_23317(), target.method_23318() + 1.25D, target.method_23321(),
                    2, 0.28D, 0.42D, 0.28D, 0.01D);
            if (target.field_6012 % 15 == 0) {
                target.method_51469().method_14199(class_2398.field_11207,
                        target.method_23317(), target.method_23318() + 1.45D, target.method_23321(),
                        1, 0.18D, 0.26D, 0.18D, 0.005D);
            }
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn link sustain particles", e);
        }
    }

    /**
     * Needs only range: no friendship or level check. Points come from the first flower per
     * direction per day.
     */
    public static boolean tryGiveFlower(class_3218 world, class_3222 from, class_3222 to) {
        if (!near(from, to)) {
            return false;
        }

        long day = dayIndex(world);
        FLOWER_GIVEN.putIfAbsent(day, ConcurrentHashMap.newKeySet());
        Set<PairKey.DirectionKey> set = FLOWER_GIVEN.get(day);
        boolean first = set.add(new PairKey.DirectionKey(from.method_5667(), to.method_5667()));

        if (first) {
            grantPairWithReason(world, from, to, 1, ActionType.GIVE_FLOWER);

            try {
                to.method_51469().method_14199(ModParticles.FRIENDSHIP_HEAD,
                        to.method_23317(), to.method_23318() + 1.4D, to.method_23321(),
                        12,
                        0.5D, 0.5D, 0.5D,
                        0.03D);
            } catch (Exception e) {
                FriendshipMod.LOGGER.warn("Failed to spawn flower particles", e);
            }
        }

        // The flower counter and the sound happen on every call that passes the range check.
        FriendshipAchievementHelper.incrementCounter(world, from, to, AchievementType.GIVE_FLOWER_30, 1);

        from.method_37908().method_8396(null, to.method_24515(), class_3417.field_15197, class_3419.field_15248, 0.7f, 1.4f);
        return true;
    }

    /**
     * Same first-failure pattern as linkFailureKey. The direction check needs a dot product of at
     * least 0.5 between look and target direction.
     */
    public static String prankKickFailureKey(class_3218 world, class_3222 from, class_3222 to) {
        if (!FriendshipConfig.allowPrank()) return "message.friendship.prank_failed_disabled";
        if (isPrankKickLocked(from) || isPrankKickLocked(to)
                || isCarryParticipant(from.method_5667()) || isCarryParticipant(to.method_5667())
                || isLinkParticipant(from.method_5667()) || isLinkTarget(to.method_5667())) {
            return "message.friendship.prank_failed_busy";
        }
        if (!near(from, to)) return "message.friendship.prank_failed_distance";
        if (!isFriend(world, from, to)) return "message.friendship.prank_failed_not_friend";
        if (levelFor(totalPoints(from, to)) < FriendshipUnlocks.PRANK_KICK_LEVEL) return "message.friendship.prank_failed_level";
        class_243 look = from.method_5828(1.0F);
        class_243 toTarget = to.method_19538().method_1020(from.method_19538()).method_1029();
        if (look.method_1026(toTarget) < 0.5) return "message.friendship.prank_failed_direction";
        return null;
    }

    public static boolean tryPrankKick(class_3218 world, class_3222 from, class_3222 to) {
        if (prankKickFailureKey(world, from, to) != null) return false;
        if (!FriendshipConfig.allowPrank()) return false;
        if (isPrankKickLocked(from) || isPrankKickLocked(to)) return false;
        if (isCarryParticipant(from.method_5667()) || isCarryParticipant(to.method_5667())) return false;
        if (isLinkParticipant(from.method_5667()) || isLinkTarget(to.method_5667())) return false;
        if (!near(from, to)) return false;
        if (!isFriend(world, from, to)) return false;
        if (levelFor(totalPoints(from, to)) < FriendshipUnlocks.PRANK_KICK_LEVEL) return false;
        class_243 look = from.method_5828(1.0F);
        class_243 toTarget = to.method_19538().method_1020(from.method_19538()).method_1029();
        if (look.method_1026(toTarget) < 0.5) return false;

        // The kick cooldown is shared with carrying.
        Long until = PRANK_COOLDOWN_UNTIL.get(from.method_5667());
        long now = System.currentTimeMillis();
        if (until != null && now < until) return false;

        // If both players stand at the same spot, the actor's look is used instead, and it is
        // reduced to horizontal below.
        class_243 delta = to.method_19538().method_1020(from.method_19538());
        if (delta.method_1027() < 0.0001) {
            delta = from.method_5828(1.0F);
        }
        // The vertical part is dropped so that the target slides level with the ground.
        class_243 dir = new class_243(delta.field_1352, 0.0, delta.field_1350);
        if (dir.method_1027() < 0.0001) {
            class_243 lookDir = from.method_5828(1.0F);
            dir = new class_243(lookDir.field_1352, 0.0, lookDir.field_1350);
        }
        dir = dir.method_1029();

        class_243 actorPos = from.method_19538();
        // The target is placed 1.0 block in front of the actor, along the normalized horizontal
        // direction.
        class_243 targetStartPos = actorPos.method_1019(dir.method_1021(PRANK_KICK_DISTANCE));
        // For example, direction (0, 0, 1) gives atan2(−0, 1) = 0°, and horizontalDirection at yaw
        // 0 gives (0, 0, 1) back, so both players face the kick direction.
        float actorYaw = yawFromDirection(dir);
        float targetYaw = actorYaw;

        // Both players are snapped to the starting layout with zero velocity before the sequence
        // begins.
        from.method_14251(world, actorPos.field_1352, actorPos.field_1351, actorPos.field_1350, actorYaw, from.method_36455());
        to.method_14251(world, targetStartPos.field_1352, targetStartPos.field_1351, targetStartPos.field_1350, targetYaw, to.method_36455());
        clearVelocity(from);
        clearVelocity(to);
        PrankKickSequence sequence = new PrankKickSequence(from.method_5667(), to.method_5667(), actorPos, targetStartPos, dir, actorYaw, targetYaw, 0, false);
        PRANK_KICK_SEQUENCES.put(from.method_5667(), sequence);
        // Both players are locked under the actor's key, so either one is busy for links, carries
        // and other kicks.
        PRANK_KICK_PLAYERS.put(from.method_5667(), from.method_5667());
        PRANK_KICK_PLAYERS.put(to.method_5667(), from.method_5667());
        broadcastNamedActionAnimation(world, from, "animation.friendship_slick", PRANK_KICK_SEQUENCE_END_TICKS);
        // Every player in the world receives a single-action payload for the target with code −2
        // for the full 70 ticks.
        SingleActionAnimationPayload bLockPayload = new SingleActionAnimationPayload(to.method_5667(), -2, PRANK_KICK_SEQUENCE_END_TICKS);
        for (class_3222 viewer : world.method_18456()) {
            ServerPlayNetworking.send(viewer, bLockPayload);
        }
        // The cooldown starts at the moment the kick starts.
        PRANK_COOLDOWN_UNTIL.put(from.method_5667(), now + FriendshipConfig.prankCooldownSeconds() * MS_PER_SECOND);

        FriendshipHudHelper.sendHud(from, "message.friendship.prank_kick_actor", HudMessagePayload.TONE_WARN, 70, to.method_5477().getString());
        FriendshipHudHelper.sendHud(to, "message.friendship.prank_kick_target", HudMessagePayload.TONE_WARN, 70, from.method_5477().getString());
        // The point is granted with a reason and subject to the cap; the kick still happens at the
        // cap.
        grantPairWithReason(world, from, to, 1, ActionType.PRANK_KICK);
        FriendshipAchievementHelper.incrementCounter(world, from, to, AchievementType.PRANK_20, 1);
        FriendshipAchievementHelper.markPranked(to, from);
        String fromKey = from.method_5667().toString();
        String toKey = to.method_5667().toString();
        // The prank memory is stored once per direction: it is added only if no prank memory
        // exists yet for that partner.
        List<FriendshipStorage.EventRecord> fromPrankMems = getMemories(world, from.method_5667(), toKey);
        if (fromPrankMems.stream().noneMatch(m -> "memory.friendship.prank".equals(m.key))) {
            addMemory(world, from.method_5667(), toKey, "memory.friendship.prank");
        }
        List<FriendshipStorage.EventRecord> toPrankMems = getMemories(world, to.method_5667(), fromKey);
        if (toPrankMems.stream().noneMatch(m -> "memory.friendship.prank".equals(m.key))) {
            addMemory(world, to.method_5667(), fromKey, "memory.friendship.prank");
        }
        return true;
    }

    /**
     * True for both actor and target while a sequence runs.
     */
    private static boolean isPrankKickLocked(class_3222 player) {
        return PRANK_KICK_PLAYERS.containsKey(player.method_5667());
    }

    private static boolean isLinkController(UUID playerId) {
        return LINK_BY_CONTROLLER.containsKey(playerId);
    }

    private static boolean isLinkTarget(UUID playerId) {
        return LINK_CONTROLLER_BY_TARGET.containsKey(playerId);
    }

    public static boolean isLinkParticipant(UUID playerId) {
        return isLinkController(playerId) || isLinkTarget(playerId);
    }

    /**
     * Iterates a copy. A sequence ends early if either player goes offline or they end up in
     * different worlds.
     */
    private static void tickPrankKicks(MinecraftServer server) {
        for (Map.Entry<UUID, PrankKickSequence> entry : new ArrayList<>(PRANK_KICK_SEQUENCES.entrySet())) {
            PrankKickSequence sequence = entry.getValue();
            class_3222 actor = server.method_3760().method_14602(sequence.actor());
            class_3222 target = server.method_3760().method_14602(sequence.target());
            if (actor == null || target == null || actor.method_51469() != target.method_51469()) {
                clearPrankKickSequence(entry.getKey(), sequence);
                continue;
            }

            // Ticks run 1, 2, … up to 70.
            int nextTick = sequence.ticks() + 1;
            boolean kickedStarted = sequence.kickedStarted();
            // Impact fires once, at tick 30, with the kicked animation and effects.
            if (!kickedStarted && nextTick >= PRANK_KICK_IMPACT_TICK) {
                kickedStarted = true;
                broadcastNamedActionAnimation(actor.method_51469(), target, "animation.friendship_kicked", PRANK_KICK_TOTAL_TICKS);
                spawnPrankKickImpactEffects(actor.method_51469(), target);
            }

            // The actor is held at the start position through tick 40.
            if (nextTick <= PRANK_KICK_TOTAL_TICKS) {
                lockPrankActor(actor, sequence, nextTick);
            }
            // The target is placed every tick: held at the start before impact, then sliding.
            movePrankTarget(target, sequence, nextTick, kickedStarted);

            // The sequence ends at tick 70 and both locks are released.
            if (nextTick >= PRANK_KICK_SEQUENCE_END_TICKS) {
                finishPrankKickSequence(entry.getKey(), sequence, target);
                continue;
            }

            // A copy with the next tick and impact flag replaces the old record.
            PRANK_KICK_SEQUENCES.put(entry.getKey(), new PrankKickSequence(sequence.actor(), sequence.target(), sequence.actorPos(), sequence.targetStartPos(), sequence.direction(), sequence.actorYaw(), sequence.targetYaw(), nextTick, kickedStarted));
        }
    }

    private static void lockPrankActor(class_3222 actor, PrankKickSequence sequence, int tick) {
        float yaw = sequence.actorYaw();
        // The actor's position and yaw are reset from the stored snapshot, so movement input
        // during the sequence has no effect.
        actor.method_14251(actor.method_51469(), sequence.actorPos().field_1352, sequence.actorPos().field_1351, sequence.actorPos().field_1350, yaw, actor.method_36455());
        clearVelocity(actor);
    }

    private static void movePrankTarget(class_3222 target, PrankKickSequence sequence, int tick, boolean kickedStarted) {
        class_243 pos = sequence.targetStartPos();
        if (kickedStarted) {
            // Smooth easing over 40 ticks after impact. For example, at tick 50, progress = 0.5
            // and eased = 0.25 × 2 = 0.5, so the target has moved 0.75 blocks; at tick 70,
            // progress = 1 and the full 1.5 blocks are reached.
            double progress = Math.min(1.0D, Math.max(0.0D, (tick - PRANK_KICK_IMPACT_TICK) / (double) PRANK_KICK_TOTAL_TICKS));
            double eased = progress * progress * (3.0D - 2.0D * progress);
            pos = pos.method_1019(sequence.direction().method_1021(PRANK_KICK_TRAVEL_BLOCKS * eased));
        }
        // The target keeps the stored yaw and its own pitch, and its velocity is zeroed.
        target.method_14251(target.method_51469(), pos.field_1352, pos.field_1351, pos.field_1350, sequence.targetYaw(), target.method_36455());
        clearVelocity(target);
    }

    private static void finishPrankKickSequence(UUID actorId, PrankKickSequence sequence, class_3222 target) {
        clearVelocity(target);
        clearPrankKickSequence(actorId, sequence);
    }

    private static void spawnPrankKickImpactEffects(class_3218 world, class_3222 target) {
        world.method_8396(null, target.method_24515(), class_3417.field_14999, class_3419.field_15248, 1.0f, 0.9f);
        try {
            world.method_14199(class_2398.field_11204,
                    target.method_23317(), target.method_23318() + 0.75D, target.method_23321(),
                    14, 0.28D, 0.22D, 0.28D, 0.035D);
            world.method_14199(class_2398.field_11203,
                    target.method_23317(), target.method_23318() + 0.85D, target.method_23321(),
                    8, 0.22D, 0.18D, 0.22D, 0.02D);
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn prank kick impact particles", e);
        }
    }

    /**
     * Plays two sounds and three particle bursts around the passenger, offset backward and forward
     * along the carrier's horizontal facing.
     */
    private static void spawnThrowEffects(class_3218 world, class_3222 carrier, class_3222 passenger) {
        world.method_8396(null, carrier.method_24515(), class_3417.field_14706, class_3419.field_15248, 0.9f, 1.15f);
        world.method_8396(null, passenger.method_24515(), class_3417.field_14702, class_3419.field_15248, 0.55f, 1.65f);
        try {
            class_243 look = horizontalDirection(carrier);
            double x = passenger.method_23317();
            double y = passenger.method_23318() + 1.0D;
            double z = passenger.method_23321();
            world.method_14199(class_2398.field_11203,
                    x, y, z,
                    12, 0.28D, 0.22D, 0.28D, 0.035D);
            world.method_14199(class_2398.field_11204,
                    x - look.field_1352 * 0.25D, y - 0.15D, z - look.field_1350 * 0.25D,
                    10, 0.20D, 0.12D, 0.20D, 0.025D);
            world.method_14199(class_2398.field_11205,
                    x + look.field_1352 * 0.35D, y + 0.10D, z + look.field_1350 * 0.35D,
                    8, look.field_1352 * 0.12D, 0.08D, look.field_1350 * 0.12D, 0.08D);
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn throw particles", e);
        }
    }

    /**
     * Removes the sequence and both lock entries.
     */
    private static void clearPrankKickSequence(UUID actorId, PrankKickSequence sequence) {
        PRANK_KICK_SEQUENCES.remove(actorId);
        PRANK_KICK_PLAYERS.remove(sequence.actor());
        PRANK_KICK_PLAYERS.remove(sequence.target());
    }

    /**
     * Zeroes velocity and sets field_6037 so the change is sent out.
     */
    private static void clearVelocity(class_3222 player) {
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
    }

    /**
     * Also sets field_6007, which clearVelocity does not.
     */
    private static void applyThrowVelocity(class_3222 player, class_243 velocity) {
        player.method_18799(velocity);
        player.field_6037 = true;
        player.field_6007 = true;
    }

    /**
     * Each tick, applies the stored velocity and keeps it with one fewer tick. After tryThrow
     * stores 3, the velocity is applied with 3, 2 and 1 left, then dropped.
     */
    private static void tickPendingThrowVelocity(MinecraftServer server) {
        if (server == null || PENDING_THROW_VELOCITY.isEmpty()) return;
        List<class_3222> players = server.method_3760().method_14571();
        HashMap<UUID, PendingThrowVelocity> toKeep = new HashMap<>();
        PENDING_THROW_VELOCITY.forEach((playerId, pending) -> {
            // Entries for offline players or players in a carry are dropped, because they are not
            // copied into toKeep.
            class_3222 player = findPlayerByUuid(players, playerId);
            if (player == null) {
                return;
            }
            if (CARRIER_PASSENGER.containsKey(playerId) || PASSENGER_CARRIER.containsKey(playerId)) {
                return;
            }
            applyThrowVelocity(player, pending.velocity());
            if (pending.ticksLeft() > 1) {
                toKeep.put(playerId, new PendingThrowVelocity(pending.velocity(), pending.ticksLeft() - 1));
            }
        });
        PENDING_THROW_VELOCITY.clear();
        PENDING_THROW_VELOCITY.putAll(toKeep);
    }

    /**
     * Sessions with an offline participant end; the rest keep the controller near the target and
     * show particles.
     */
    private static void tickLinks(MinecraftServer server) {
        if (server == null || LINK_BY_CONTROLLER.isEmpty()) return;
        List<class_3222> players = server.method_3760().method_14571();
        for (LinkSession session : new ArrayList<>(LINK_BY_CONTROLLER.values())) {
            class_3222 controller = findPlayerByUuid(players, session.controller());
            class_3222 target = findPlayerByUuid(players, session.target());
            if (controller == null || target == null) {
                stopLinkSession(server, session);
                continue;
            }
            keepLinkControllerNearTarget(controller, target);
            spawnLinkSustainEffects(target);
        }
    }

    private static void keepLinkControllerNearTarget(class_3222 controller, class_3222 target) {
        // The controller is held in the game mode set at link start, whatever changed it in
        // between.
        if (controller.field_13974.method_14257() != class_1934.field_9219) {
            controller.field_13974.method_30118(class_1934.field_9219);
        }
        // A target in another world pulls the controller to the target's world and position.
        if (controller.method_51469() != target.method_51469()) {
            controller.method_14251(target.method_51469(), target.method_23317(), target.method_23318(), target.method_23321(), controller.method_36454(), controller.method_36455());
        }
        // The spot 1.1 blocks behind the target, horizontally. The controller is moved there only
        // when more than 3 blocks away (squared distance above 9).
        class_243 behind = horizontalDirection(target).method_1021(-1.1D);
        class_243 desired = target.method_19538().method_1031(behind.field_1352, 0.0D, behind.field_1350);
        if (controller.method_19538().method_1025(desired) > 9.0D) {
            controller.method_5859(desired.field_1352, desired.field_1351, desired.field_1350);
        }
        controller.method_18799(class_243.field_1353);
        controller.field_6037 = true;
        controller.field_6017 = 0.0F;
    }

    /**
     * A unit vector from yaw; for example, 0° gives (0, 0, 1) and 90° gives (−1, 0, 0).
     */
    private static class_243 horizontalDirection(class_3222 player) {
        double yawRad = Math.toRadians(player.method_36454());
        return new class_243(-Math.sin(yawRad), 0.0D, Math.cos(yawRad)).method_1029();
    }

    /**
     * The inverse of horizontalDirection for a horizontal unit vector.
     */
    private static float yawFromDirection(class_243 direction) {
        return (float) Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350));
    }

    /**
     * True within 10 seconds of the last revive, and only while the revive toggle is on.
     */
    public static boolean reviveRecentlyActive(class_3222 p) {
        Long ts = TOTEM_LAST_TS.get(p.method_5667());
        return skillEnabled(p, SK_REVIVE) && ts != null && (System.currentTimeMillis() - ts) <= REVIVE_RECENT_MS;
    }

    // --- Event log helpers ---
    public static final class EventLine {
        /**
         * One day-stamped event key for the in-memory history.
         */
        public final int day;
        public final String key;

        public EventLine(int d, String k) {
            this.day = d;
            this.key = k;
        }
    }

    private static String eventKeyFor(ActionType t) {
        return FriendshipEventKeys.forAction(t);
    }

    private static String eventKeyFor(ActionType t, boolean isActor) {
        return FriendshipEventKeys.forAction(t, isActor);
    }

    /**
     * Newest first; the oldest entries are removed past maxEventHistory.
     */
    private static void pushEvent(PairKey.DirectionKey key, long day, String k) {
        RECENT_EVENTS.putIfAbsent(key, new ArrayDeque<>());
        Deque<EventLine> dq = RECENT_EVENTS.get(key);
        dq.addFirst(new EventLine((int) day, k));
        while (dq.size() > maxEventHistory()) {
            dq.removeLast();
        }
    }

    /**
     * The actor gets the actor-phrased key and the other player the target-phrased key, in memory
     * and in both files.
     */
    private static void addEventLine(class_3218 world, class_3222 a, class_3222 b, ActionType t) {
        long day = dayIndex(world);
        String actorKey = eventKeyFor(t, true);
        String targetKey = eventKeyFor(t, false);
        pushEvent(new PairKey.DirectionKey(a.method_5667(), b.method_5667()), day, actorKey);
        pushEvent(new PairKey.DirectionKey(b.method_5667(), a.method_5667()), day, targetKey);
        // Persist to both sides with role-specific keys to write directly into each player's own file
        persistEventLine(world, a.method_5667(), b.method_5667(), day, actorKey);
        persistEventLine(world, b.method_5667(), a.method_5667(), day, targetKey);
    }

    /**
     * Both sides get the same admin key, suffixed with the point count.
     */
    private static void addAdminEventLine(class_3218 world, class_3222 a, class_3222 b, int points) {
        long day = dayIndex(world);
        String k = "screen.friendship.event_admin:" + points;
        pushEvent(new PairKey.DirectionKey(a.method_5667(), b.method_5667()), day, k);
        pushEvent(new PairKey.DirectionKey(b.method_5667(), a.method_5667()), day, k);
        persistEventLine(world, a.method_5667(), b.method_5667(), day, k);
        persistEventLine(world, b.method_5667(), a.method_5667(), day, k);
    }

    /**
     * Copies the stored list, adds the new line at index 0 and trims the tail, so the file keeps
     * the newest maxEventHistory lines.
     */
    private static void persistEventLine(class_3218 world, UUID owner, UUID partner, long day, String key) {
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, owner);
        String partnerKey = partner.toString();
        List<FriendshipStorage.EventRecord> lines = new ArrayList<>(pf.events.getOrDefault(partnerKey, List.of()));
        lines.add(0, new FriendshipStorage.EventRecord((int) day, key));
        while (lines.size() > maxEventHistory()) lines.remove(lines.size() - 1);
        pf.events.put(partnerKey, lines);
        FriendshipStorage.save(world, owner, pf);
    }

    /**
     * Returns a new list of at most maxEventHistory lines, newest first; an unknown direction
     * gives an empty list.
     */
    public static List<EventLine> recentEvents(class_3222 a, UUID partnerUuid) {
        PairKey.DirectionKey key = new PairKey.DirectionKey(a.method_5667(), partnerUuid);
        Deque<EventLine> dq = RECENT_EVENTS.get(key);
        List<EventLine> out = new ArrayList<>();
        if (dq == null) return out;
        int i = 0;
        for (EventLine e : dq) {
            out.add(e);
            if (++i >= maxEventHistory()) break;
        }
        return out;
    }

    /**
     * Loads the file on each call; a partner with no memories gives an empty list.
     */
    public static List<FriendshipStorage.EventRecord> getMemories(class_3218 world, UUID playerUuid, String partnerUuid) {
        FriendshipStorage.PlayerFile data = FriendshipStorage.load(world, playerUuid);
        return data.memories.getOrDefault(partnerUuid, List.of());
    }

    /**
     * Appends a memory stamped with today's day index and saves the file; an owner who is online
     * also gets a HUD notice.
     */
    public static void addMemory(class_3218 world, UUID playerUuid, String partnerUuid, String memoryKey) {
        FriendshipStorage.PlayerFile data = FriendshipStorage.load(world, playerUuid);
        long day = dayIndex(world);
        data.memories.computeIfAbsent(partnerUuid, k -> new ArrayList<>()).add(new FriendshipStorage.EventRecord((int) day, memoryKey));
        FriendshipStorage.save(world, playerUuid, data);
        class_3222 owner = world.method_8503().method_3760().method_14602(playerUuid);
        if (owner != null) {
            sendHudSpark(owner, "message.friendship.new_memory_hud");
        }
    }

    /**
     * Carrying is controlled by the prank config flag.
     */
    public static boolean tryCarry(class_3218 world, class_3222 carrier, class_3222 target) {
        if (!FriendshipConfig.allowPrank()) {
            return false;
        }

        if (!near(carrier, target)) {
            return false;
        }

        // Requires 3.0 blocks or less between positions.
        if (carrier.method_19538().method_1022(target.method_19538()) > 3.0) {
            return false;
        }

        int level = levelFor(totalPoints(carrier, target));
        if (level < FriendshipUnlocks.CARRY_LEVEL) {
            return false;
        }

        if (!isFriend(world, carrier, target)) {
            return false;
        }

        if (!skillEnabled(target, SK_CARRY)) {
            return false;
        }

        // Shares the prank cooldown, so a recent kick blocks carrying and the reverse.
        Long cooldownUntil = PRANK_COOLDOWN_UNTIL.get(carrier.method_5667());
        if (cooldownUntil != null && System.currentTimeMillis() < cooldownUntil) {
            return false;
        }

        // Pending throws and any riding between the two players are cleared first, so a recently
        // thrown player can be picked up again.
        PENDING_THROW_VELOCITY.remove(carrier.method_5667());
        PENDING_THROW_VELOCITY.remove(target.method_5667());
        clearMutualVehicleState(carrier, target);

        // These busy checks run after the clearing above, so a refusal here still leaves both
        // players' pending throws removed.
        if (isCarryParticipant(carrier.method_5667()) || isCarryParticipant(target.method_5667())) {
            return false;
        }

        if (isLinkParticipant(carrier.method_5667()) || isLinkParticipant(target.method_5667())) {
            return false;
        }

        if (isPrankKickLocked(carrier) || isPrankKickLocked(target)) {
            return false;
        }

        if (target.method_5765()) {
            return false;
        }

        if (carrier.method_5854() != null) {
            return false;
        }

        if (!carrier.method_5685().isEmpty() || !target.method_5685().isEmpty()) {
            return false;
        }

        // Both players must be in the world passed in.
        if (target.method_51469() != carrier.method_51469() || target.method_51469() != world) {
            return false;
        }

        // If the mount call fails, the carry is abandoned with no map change and no cooldown.
        if (!target.method_5873(carrier, true)) {
            return false;
        }

        // Both directions are recorded, then every player on the server is told, before the
        // cooldown starts.
        CARRIER_PASSENGER.put(carrier.method_5667(), target.method_5667());
        PASSENGER_CARRIER.put(target.method_5667(), carrier.method_5667());
        broadcastCarryState(world, carrier.method_5667(), target.method_5667(), true);

        PRANK_COOLDOWN_UNTIL.put(
                carrier.method_5667(),
                System.currentTimeMillis() + FriendshipConfig.prankCooldownSeconds() * MS_PER_SECOND
        );

        return true;
    }

    /**
     * Refused unless the carrier's recorded passenger is online and still riding this carrier.
     */
    public static boolean tryThrow(class_3218 world, class_3222 carrier) {
        UUID passengerId = CARRIER_PASSENGER.get(carrier.method_5667());
        if (passengerId == null) {
            return false;
        }

        class_3222 passenger = findPlayerByUuid(world.method_8503().method_3760().method_14571(), passengerId);
        if (passenger == null) {
            return false;
        }

        if (!passenger.method_5765() || passenger.method_5854() != carrier) {
            sendHudError(carrier, "message.friendship.throw_failed_not_carrying");
            return false;
        }

        // Throwing has its own unlock level, checked against the cached total.
        if (levelFor(totalPoints(carrier, passenger)) < FriendshipUnlocks.THROW_LEVEL) {
            sendHudError(carrier, "message.friendship.throw_failed_level");
            return false;
        }

        // The carry is ended and the passenger dismounted before the velocity is applied.
        CARRIER_PASSENGER.remove(carrier.method_5667());
        PASSENGER_CARRIER.remove(passengerId);
        broadcastCarryState(world, carrier.method_5667(), passengerId, false);
        clearMutualVehicleState(carrier, passenger);

        class_243 look = horizontalDirection(carrier);
        double strength = FriendshipConfigDefaults.THROW_STRENGTH;
        // Horizontal speed comes from the carrier's facing times the throw strength, plus a fixed
        // 0.5 upward. For example, facing (0, 0, 1) with strength S gives (0, 0.5, S).
        class_243 velocity = new class_243(look.field_1352 * strength, 0.5, look.field_1350 * strength);
        applyThrowVelocity(passenger, velocity);
        // After the immediate application, tickPendingThrowVelocity applies the velocity on up to
        // three more ticks.
        PENDING_THROW_VELOCITY.put(passengerId, new PendingThrowVelocity(velocity, 3));
        spawnThrowEffects(world, carrier, passenger);
        FriendshipAchievementHelper.incrementCounter(world, carrier, passenger, AchievementType.THROW_30, 1);
        broadcastActionAnimation(world, carrier, passenger, 4, 14);
        return true;
    }

    /**
     * Validates every carry pair each call; a broken pair is removed, announced as ended, and its
     * passenger dismounted and stopped.
     */
    public static void tickCarry(class_3218 world) {
        MinecraftServer server = world.method_8503();
        if (server == null) return;
        List<class_3222> allPlayers = server.method_3760().method_14571();

        CARRIER_PASSENGER.entrySet().removeIf(entry -> {
            UUID carrierId = entry.getKey();
            UUID passengerId = entry.getValue();
            class_3222 carrier = findPlayerByUuid(allPlayers, carrierId);
            class_3222 passenger = findPlayerByUuid(allPlayers, passengerId);
            // If either player is offline, the pair is only removed and announced.
            if (carrier == null || passenger == null) {
                broadcastCarryState(world, carrierId, passengerId, false);
                return true;
            }
            if (isLinkParticipant(carrierId) || isLinkParticipant(passengerId)) {
                broadcastCarryState(world, carrierId, passengerId, false);
                passenger.method_5848();
                clearVelocity(passenger);
                return true;
            }
            if (isPrankKickLocked(carrier) || isPrankKickLocked(passenger)) {
                broadcastCarryState(world, carrierId, passengerId, false);
                passenger.method_5848();
                clearVelocity(passenger);
                return true;
            }
            // The riding state must match the maps exactly: the carrier rides nothing, the
            // passenger rides the carrier, and the passenger carries no one.
            if (carrier.method_5854() != null || passenger.method_5854() != carrier
                    || !carrier.method_5685().contains(passenger) || !passenger.method_5685().isEmpty()) {
                broadcastCarryState(world, carrierId, passengerId, false);
                passenger.method_5848();
                clearVelocity(passenger);
                return true;
            }

            // A passenger whose method_5715 is true, the same check the teleport cast treats as
            // sneaking, gets off.
            if (passenger.method_5715()) {
                broadcastCarryState(world, carrierId, passengerId, false);
                passenger.method_5848();
                clearVelocity(passenger);
                return true;
            }

            class_243 lastPos = CARRY_LAST_POS.get(carrierId);
            // Only whole blocks count, and the stored position moves only when at least one block
            // was counted. For example, steps of 0.6 and 0.6 total 1.2, which adds 1, and the 0.2
            // left over is discarded.
            int blocks = lastPos == null ? 0 : (int) Math.floor(lastPos.method_1022(carrier.method_19538()));
            if (blocks > 0) {
                FriendshipAchievementHelper.incrementCounter(world, carrier, passenger, AchievementType.CARRY_1000, blocks);
            }
            if (lastPos == null || blocks > 0) {
                CARRY_LAST_POS.put(carrierId, carrier.method_19538());
            }
            // The passenger's own velocity is zeroed every tick during the carry.
            clearVelocity(passenger);
            return false;
        });
        // Mirror entries and last positions whose carrier left CARRIER_PASSENGER are removed here.
        PASSENGER_CARRIER.entrySet().removeIf(e -> !CARRIER_PASSENGER.containsKey(e.getValue()));
        CARRY_LAST_POS.keySet().removeIf(k -> !CARRIER_PASSENGER.containsKey(k));
    }

    /**
     * A linear scan of the given list; returns null when the UUID is absent.
     */
    private static class_3222 findPlayerByUuid(List<class_3222> players, UUID uuid) {
        for (class_3222 p : players) {
            if (p.method_5667().equals(uuid)) return p;
        }
        return null;
    }

    /**
     * Breaks riding between a and b in any direction.
     */
    private static void clearMutualVehicleState(class_3222 a, class_3222 b) {
        if (a.method_5854() == b) {
            a.method_5848();
        }
        if (b.method_5854() == a) {
            b.method_5848();
        }
        if (a.method_5685().contains(b)) {
            b.method_5848();
        }
        if (b.method_5685().contains(a)) {
            a.method_5848();
        }
    }

    /**
     * Ends the carry from the carrier's side and dismounts the passenger in place.
     */
    public static boolean dropCarriedPassenger(class_3218 world, class_3222 carrier) {
        UUID passengerId = CARRIER_PASSENGER.remove(carrier.method_5667());
        if (passengerId == null) {
            return false;
        }

        PASSENGER_CARRIER.remove(passengerId);
        broadcastCarryState(world, carrier.method_5667(), passengerId, false);

        class_3222 passenger = findPlayerByUuid(world.method_8503().method_3760().method_14571(), passengerId);
        if (passenger != null) {
            passenger.method_5848();
            clearVelocity(passenger);
        }

        return true;
    }

    /**
     * Like dropCarriedPassenger, but puts the passenger at a free spot where the carrier is
     * looking.
     */
    public static boolean dropCarriedPassengerAtLook(class_3218 world, class_3222 carrier) {
        UUID passengerId = CARRIER_PASSENGER.remove(carrier.method_5667());
        if (passengerId == null) {
            return false;
        }

        PASSENGER_CARRIER.remove(passengerId);
        broadcastCarryState(world, carrier.method_5667(), passengerId, false);

        class_3222 passenger = findPlayerByUuid(world.method_8503().method_3760().method_14571(), passengerId);
        if (passenger != null) {
            passenger.method_5848();
            class_243 dropPos = findCarryDropPosition(world, carrier, passenger);
            passenger.method_14251(world, dropPos.field_1352, dropPos.field_1351, dropPos.field_1350, passenger.method_36454(), passenger.method_36455());
            clearVelocity(passenger);
            world.method_8396(null, passenger.method_24515(), class_3417.field_15197, class_3419.field_15248, 0.55f, 0.8f);
            world.method_14199(class_2398.field_11203,
                    passenger.method_23317(), passenger.method_23318() + 0.35D, passenger.method_23321(),
                    6, 0.18D, 0.08D, 0.18D, 0.01D);
        }

        return true;
    }

    /**
     * Ends the carry from the passenger's side.
     */
    public static boolean dropCarrierOf(class_3218 world, class_3222 passenger) {
        UUID carrierId = PASSENGER_CARRIER.remove(passenger.method_5667());
        if (carrierId == null) {
            return false;
        }

        CARRIER_PASSENGER.remove(carrierId);
        broadcastCarryState(world, carrierId, passenger.method_5667(), false);
        passenger.method_5848();
        clearVelocity(passenger);

        return true;
    }

    public static boolean isCarrying(UUID playerId) {
        return CARRIER_PASSENGER.containsKey(playerId);
    }

    public static boolean isCarried(UUID playerId) {
        return PASSENGER_CARRIER.containsKey(playerId);
    }

    public static boolean isCarryParticipant(UUID playerId) {
        return isCarrying(playerId) || isCarried(playerId);
    }

    public static boolean isCarryPair(UUID carrierId, UUID passengerId) {
        // True only when passengerId is not null and matches the carrier's recorded passenger.
        return passengerId != null && passengerId.equals(CARRIER_PASSENGER.get(carrierId));
    }

    public static double carryHeight() {
        return CARRY_HEIGHT;
    }

    public static UUID getCarriedPassenger(UUID carrierId) {
        return CARRIER_PASSENGER.get(carrierId);
    }

    /**
     * Sends a viewer every active carry, for example when they join.
     */
    public static void syncCarryStatesTo(class_3222 viewer) {
        for (Map.Entry<UUID, UUID> entry : CARRIER_PASSENGER.entrySet()) {
            ServerPlayNetworking.send(viewer, new CarryStatePayload(entry.getKey(), entry.getValue(), true));
        }
    }

    /**
     * Sends the viewer one carry that involves the tracked player, in whichever role they have.
     */
    public static void syncCarryStateForTrackedPlayer(class_3222 viewer, class_3222 tracked) {
        UUID trackedId = tracked.method_5667();
        UUID passengerId = CARRIER_PASSENGER.get(trackedId);
        if (passengerId != null) {
            ServerPlayNetworking.send(viewer, new CarryStatePayload(trackedId, passengerId, true));
            return;
        }

        UUID carrierId = PASSENGER_CARRIER.get(trackedId);
        if (carrierId != null) {
            ServerPlayNetworking.send(viewer, new CarryStatePayload(carrierId, trackedId, true));
        }
    }

    /**
     * Casts a 5 block ray. On a block hit, it tries the block next to the hit face at the hit
     * point; otherwise it tries 3 blocks ahead of the eye. Then it tries 1.35 blocks ahead of the
     * carrier's feet, and finally the carrier's own position.
     */
    private static class_243 findCarryDropPosition(class_3218 world, class_3222 carrier, class_3222 passenger) {
        class_239 hit = carrier.method_5745(5.0D, 1.0F, false);
        class_243 fallback = carrier.method_19538().method_1019(carrier.method_5828(1.0F).method_1021(1.35D));
        class_2338 basePos;
        class_243 rawPos;

        if (hit.method_17783() == class_239.class_240.field_1332 && hit instanceof class_3965 blockHit) {
            basePos = blockHit.method_17777().method_10093(blockHit.method_17780());
            rawPos = blockHit.method_17784();
        } else {
            rawPos = carrier.method_33571().method_1019(carrier.method_5828(1.0F).method_1021(3.0D));
            basePos = class_2338.method_49638(rawPos);
        }

        class_243 safe = findSafeCarryDropPosition(world, passenger, basePos, rawPos);
        if (safe != null) {
            return safe;
        }

        safe = findSafeCarryDropPosition(world, passenger, class_2338.method_49638(fallback), fallback);
        if (safe != null) {
            return safe;
        }

        return carrier.method_19538();
    }

    private static class_243 findSafeCarryDropPosition(class_3218 world, class_3222 passenger, class_2338 basePos, class_243 rawPos) {
        // Tries heights in the order 0, +1, −1, +2, −2 from the base block, keeping x and z, with
        // a box the size of the passenger; the first box the world's method_8587 check accepts
        // wins.
        int[] yOffsets = {0, 1, -1, 2, -2};
        double width = passenger.method_17681();
        double height = passenger.method_17682();
        double x = rawPos.field_1352;
        double z = rawPos.field_1350;
        for (int yOffset : yOffsets) {
            double y = basePos.method_10264() + yOffset;
            class_238 box = new class_238(x - width / 2.0D, y, z - width / 2.0D, x + width / 2.0D, y + height, z + width / 2.0D);
            if (world.method_8587(passenger, box)) {
                return new class_243(x, y, z);
            }
        }
        return null;
    }

    /**
     * The passenger is placed 0.18 blocks behind the carrier and CARRY_HEIGHT above, keeping the
     * passenger's own rotation, and a position packet is sent to the passenger's client.
     */
    private static void positionCarriedPassenger(class_3222 carrier, class_3222 passenger) {
        double yawRad = Math.toRadians(carrier.method_36454());
        double backX = Math.sin(yawRad) * 0.18D;
        double backZ = -Math.cos(yawRad) * 0.18D;
        double targetX = carrier.method_23317() + backX;
        double targetY = carrier.method_23318() + CARRY_HEIGHT;
        double targetZ = carrier.method_23321() + backZ;
        float targetYaw = passenger.method_36454();
        float targetPitch = passenger.method_36455();

        passenger.method_23327(targetX, targetY, targetZ);
        passenger.field_13987.method_14363(targetX, targetY, targetZ, targetYaw, targetPitch);
        passenger.field_6007 = true;
        clearVelocity(passenger);
        passenger.field_6017 = 0.0F;
    }

    /**
     * Sent to every player on the server, not only this world.
     */
    private static void broadcastCarryState(class_3218 world, UUID carrierId, UUID passengerId, boolean carrying) {
        CarryStatePayload payload = new CarryStatePayload(carrierId, passengerId, carrying);
        MinecraftServer server = world.method_8503();
        if (server == null) return;

        for (class_3222 viewer : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    /**
     * These broadcasts go only to players in the given world.
     */
    private static void broadcastActionAnimation(class_3218 world, class_3222 actor, class_3222 target, int action, int durationTicks) {
        ActionAnimationPayload payload = new ActionAnimationPayload(actor.method_5667(), target.method_5667(), action, durationTicks);
        for (class_3222 viewer : world.method_18456()) {
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    private static void broadcastSelfActionAnimation(class_3218 world, class_3222 player, int action, int durationTicks) {
        SingleActionAnimationPayload payload = new SingleActionAnimationPayload(player.method_5667(), action, durationTicks);
        for (class_3222 viewer : world.method_18456()) {
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    private static void broadcastNamedActionAnimation(class_3218 world, class_3222 player, String animationName, int durationTicks) {
        NamedActionAnimationPayload payload = new NamedActionAnimationPayload(player.method_5667(), animationName, durationTicks);
        for (class_3222 viewer : world.method_18456()) {
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    private static void broadcastNamedActionAnimation(class_3218 world, UUID playerUuid, String animationName, int durationTicks) {
        NamedActionAnimationPayload payload = new NamedActionAnimationPayload(playerUuid, animationName, durationTicks);
        for (class_3222 viewer : world.method_18456()) {
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    private static void broadcastLinkState(class_3218 world, UUID controllerId, UUID targetId, boolean active) {
        LinkStatePayload payload = new LinkStatePayload(controllerId, targetId, active);
        MinecraftServer server = world.method_8503();
        if (server == null) return;
        for (class_3222 viewer : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    // ===== Inventory swap backup file (survives server crash) =====

    private static Path linkInvDir(MinecraftServer server) {
        // Backups live in friendship_data/link_inv under the world folder chosen by
        // class_5218.field_24188, one file per player named after the UUID.
        return server.method_27050(class_5218.field_24188).resolve("friendship_data").resolve("link_inv");
    }

    private static Path linkInvFile(MinecraftServer server, UUID playerId) {
        return linkInvDir(server).resolve(playerId + ".dat");
    }

    /**
     * Stores inventory, selected slot and three experience values; tryStartLink adds the game mode
     * and partner entries to the same tag.
     */
    static class_2487 savePlayerInventoryToNbt(class_3222 player) {
        class_2487 tag = new class_2487();
        tag.method_10566("inventory", player.method_31548().method_7384(new class_2499()));
        tag.method_10569("selectedSlot", player.method_31548().field_7545);
        tag.method_10569("xpLevel", player.field_7520);
        tag.method_10548("xpProgress", player.field_7510);
        tag.method_10569("totalXp", player.field_7495);
        return tag;
    }

    /**
     * Restores what is present: the slot and experience are each restored only when their keys
     * exist.
     */
    static void restorePlayerInventoryFromNbt(class_3222 player, class_2487 tag) {
        player.method_31548().method_7397(tag.method_10554("inventory", 10));
        if (tag.method_10573("selectedSlot", 3)) {
            player.method_31548().field_7545 = tag.method_10550("selectedSlot");
        }
        if (tag.method_10545("xpLevel")) {
            player.field_7520 = tag.method_10550("xpLevel");
            player.field_7510 = tag.method_10583("xpProgress");
            player.field_7495 = tag.method_10550("totalXp");
        }
    }

    /**
     * Creates the folder if needed; I/O errors are logged, not thrown, so a link still starts when
     * the backup write fails.
     */
    private static void saveLinkInventoryToFile(MinecraftServer server, UUID playerId, class_2487 tag) {
        try {
            Files.createDirectories(linkInvDir(server));
            class_2507.method_30614(tag, linkInvFile(server, playerId));
        } catch (IOException e) {
            FriendshipMod.LOGGER.error("Failed to save link inventory backup for {}", playerId, e);
        }
    }

    /**
     * Returns null when no file exists or reading fails.
     */
    private static class_2487 loadLinkInventoryFromFile(MinecraftServer server, UUID playerId) {
        try {
            Path file = linkInvFile(server, playerId);
            if (!Files.exists(file)) return null;
            return class_2507.method_30613(file, class_2505.method_53898());
        } catch (IOException e) {
            FriendshipMod.LOGGER.error("Failed to load link inventory backup for {}", playerId, e);
            return null;
        }
    }

    private static void deleteLinkInventoryFile(MinecraftServer server, UUID playerId) {
        try {
            Files.deleteIfExists(linkInvFile(server, playerId));
        } catch (IOException e) {
            FriendshipMod.LOGGER.warn("Failed to delete link inventory backup for {}", playerId, e);
        }
    }

    /**
     * Copies by writing one player's state to NBT and reading it into the other.
     */
    private static void copyPlayerInventory(class_3222 from, class_3222 to) {
        class_2487 fromInv = savePlayerInventoryToNbt(from);
        restorePlayerInventoryFromNbt(to, fromInv);
    }

    /**
     * A backup still on disk at join means a session that was not stopped normally. Inventory and
     * game mode are restored, the file is deleted, and viewers are told the link ended.
     */
    public static void restoreLinkInventoryOnJoin(class_3222 player) {
        class_2487 saved = loadLinkInventoryFromFile(player.method_5682(), player.method_5667());
        if (saved != null) {
            FriendshipMod.LOGGER.info("Found orphaned link inventory for {}, restoring", player.method_5667());
            restorePlayerInventoryFromNbt(player, saved);
            restoreLinkGameModeOnJoin(player, saved);
            deleteLinkInventoryFile(player.method_5682(), player.method_5667());
            if (saved.method_25928("linkPartner")) {
                broadcastLinkState(player.method_51469(), player.method_5667(), saved.method_25926("linkPartner"), false);
            }
            sendHudInfo(player, "message.friendship.link_inventory_restored");
        }
    }

    /**
     * Only for a player in the field_9219 game mode who is not in any session. With a backup it
     * restores that; without one it switches to field_9215 and fixes health and motion.
     */
    public static boolean tryEmergencyLinkRecovery(class_3222 player) {
        if (player == null || player.field_13974.method_14257() != class_1934.field_9219) {
            return false;
        }

        if (isLinkParticipant(player.method_5667())) {
            return false;
        }

        class_2487 saved = loadLinkInventoryFromFile(player.method_5682(), player.method_5667());
        if (saved != null) {
            FriendshipMod.LOGGER.info("Emergency link recovery for {}, restoring saved inventory", player.method_5667());
            restorePlayerInventoryFromNbt(player, saved);
            restoreLinkGameModeOnJoin(player, saved);
            deleteLinkInventoryFile(player.method_5682(), player.method_5667());
            repairEmergencyLinkHealth(player);
            if (saved.method_25928("linkPartner")) {
                broadcastLinkState(player.method_51469(), player.method_5667(), saved.method_25926("linkPartner"), false);
            }
            sendHudInfo(player, "message.friendship.link_inventory_restored");
            return true;
        }

        player.field_13974.method_30118(class_1934.field_9215);
        repairEmergencyLinkHealth(player);
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        sendHudLink(player, "message.friendship.link_stopped");
        return true;
    }

    private static void restoreLinkGameModeOnJoin(class_3222 player, class_2487 saved) {
        class_1934 mode = null;
        // The stored mode name is parsed; an unknown name is ignored.
        if (saved.method_10573("linkOriginalGameMode", 8)) {
            try {
                mode = class_1934.valueOf(saved.method_10558("linkOriginalGameMode"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // The mode is changed only while the player is still in field_9219. With no valid stored
        // mode, field_9215 is used.
        if (mode == null && player.field_13974.method_14257() == class_1934.field_9219) {
            mode = class_1934.field_9215;
        }
        if (mode != null && player.field_13974.method_14257() == class_1934.field_9219) {
            player.field_13974.method_30118(mode);
        }
    }

    private static void repairEmergencyLinkHealth(class_3222 player) {
        // Treats max health as at least 1. Dead or non-positive health becomes 1, and health above
        // max is lowered to max.
        float maxHealth = Math.max(1.0F, player.method_6063());
        if (!player.method_5805() || player.method_6032() <= 0.0F) {
            player.method_6033(1.0F);
        } else if (player.method_6032() > maxHealth) {
            player.method_6033(maxHealth);
        }
    }

    // ===== End link inventory file helpers =====

    public static void openLinkInventory(class_3222 controller) {
        // Opens a 36-slot view for the controller whose slots read and write the target's list
        // field_7547 directly, so changes apply to the target at once.
        LinkSession session = LINK_BY_CONTROLLER.get(controller.method_5667());
        if (session == null) return;
        class_3222 target = findPlayerByUuid(controller.method_5682().method_3760().method_14571(), session.target());
        if (target == null) return;

        // A 36-slot view that reads and writes the target's main inventory directly
        controller.method_17355(new class_747((syncId, playerInv, player) -> new class_1707(
                class_3917.field_18666,
                syncId, playerInv, new class_1277(36) {
                    @Override
                    public boolean method_5437(int slot, class_1799 stack) {
                        // Every stack is accepted in every slot.
                        return true;
                    }

                    @Override
                    public class_1799 method_5438(int slot) {
                        // Indices outside 0 to 35 return the empty stack.
                        if (slot < 0 || slot >= 36) return class_1799.field_8037;
                        return target.method_31548().field_7547.get(slot);
                    }

                    @Override
                    public class_1799 method_5434(int slot, int amount) {
                        if (slot < 0 || slot >= 36) return class_1799.field_8037;
                        // Splits off the amount and replaces an emptied stack with the empty
                        // stack.
                        class_1799 stack = target.method_31548().field_7547.get(slot);
                        if (!stack.method_7960()) {
                            class_1799 result = stack.method_7971(amount);
                            if (stack.method_7960()) target.method_31548().field_7547.set(slot, class_1799.field_8037);
                            return result;
                        }
                        return class_1799.field_8037;
                    }

                    @Override
                    public class_1799 method_5441(int slot) {
                        if (slot < 0 || slot >= 36) return class_1799.field_8037;
                        class_1799 stack = target.method_31548().field_7547.get(slot);
                        target.method_31548().field_7547.set(slot, class_1799.field_8037);
                        return stack;
                    }

                    @Override
                    public void method_5447(int slot, class_1799 stack) {
                        // Writes outside 0 to 35 are ignored.
                        if (slot >= 0 && slot < 36) target.method_31548().field_7547.set(slot, stack);
                    }

                    @Override
                    public void method_5431() {}

                    @Override
                    public boolean method_5442() {
                        // True only when all 36 slots are empty.
                        for (int i = 0; i < 36; i++) {
                            if (!target.method_31548().field_7547.get(i).method_7960()) return false;
                        }
                        return true;
                    }

                    @Override
                    public void method_5435(class_1657 player) {}

                    @Override
                    public void method_5432(class_1657 player) {}

                    @Override
                    public boolean method_5443(class_1657 player) {
                        // Valid only while the controller's current session is this same session,
                        // so the view stops once the link ends or is replaced.
                        return LINK_BY_CONTROLLER.get(controller.method_5667()) == session;
                    }

                    @Override
                    public int method_5439() {
                        return 36;
                    }

                    @Override
                    public void method_5448() {
                        // Empties all 36 of the target's slots.
                        for (int i = 0; i < 36; i++) {
                            target.method_31548().field_7547.set(i, class_1799.field_8037);
                        }
                    }
                }, 4) {
            @Override
            public class_1799 method_7601(class_1657 player, int index) {
                // Every index returns the empty stack, so this override never moves items.
                if (index >= 0 && index < 36) return class_1799.field_8037;
                return class_1799.field_8037;
            }
        }, class_2561.method_43469("container.friendship.link_inventory", target.method_5477().getString())));
    }

    /**
     * Hotbar slots 0 to 8 only. Both players get the slot, and both clients are sent a packet
     * carrying it.
     */
    public static void handleLinkSlotSelect(class_3222 controller, int slot) {
        LinkSession session = LINK_BY_CONTROLLER.get(controller.method_5667());
        if (session == null) return;
        if (slot < 0 || slot > 8) return;
        class_3222 target = findPlayerByUuid(controller.method_5682().method_3760().method_14571(), session.target());
        if (target == null) return;
        target.method_31548().field_7545 = slot;
        controller.method_31548().field_7545 = slot;
        target.method_31548().method_5431();
        controller.method_31548().method_5431();
        target.field_13987.method_14364(new class_2735(slot));
        controller.field_13987.method_14364(new class_2735(slot));
    }

    private static void stopLinkSession(MinecraftServer server, LinkSession session) {
        stopLinkSession(server, session, null);
    }

    /**
     * The maps are cleared first, so the session counts as ended even if restoring fails or there
     * is no server.
     */
    private static void stopLinkSession(MinecraftServer server, LinkSession session, class_3222 disconnectingPlayer) {
        LINK_BY_CONTROLLER.remove(session.controller());
        LINK_CONTROLLER_BY_TARGET.remove(session.target());
        LINK_LAST_ATTACK_TICK.remove(session.controller());
        LINK_LAST_USE_TICK.remove(session.controller());
        if (server == null) return;

        class_3222 onlineController = findPlayerByUuid(server.method_3760().method_14571(), session.controller());
        class_3222 onlineTarget = findPlayerByUuid(server.method_3760().method_14571(), session.target());
        class_3222 controller = onlineController;
        class_3222 target = onlineTarget;
        // The leaving player's object replaces the list lookup for their role, because they may no
        // longer be in the player list.
        if (disconnectingPlayer != null) {
            if (disconnectingPlayer.method_5667().equals(session.controller())) controller = disconnectingPlayer;
            else if (disconnectingPlayer.method_5667().equals(session.target())) target = disconnectingPlayer;
        }

        // Restore controller's saved inventory
        if (controller != null && session.savedInventory() != null) {
            // The controller's inventory comes from the in-memory tag, and the backup file is
            // deleted whether or not the controller could be found.
            restorePlayerInventoryFromNbt(controller, session.savedInventory());
        }
        deleteLinkInventoryFile(server, session.controller());

        // The target's world is preferred for the end broadcast; if neither player is online, no
        // broadcast is sent.
        class_3218 broadcastWorld = onlineTarget != null ? onlineTarget.method_51469()
                : onlineController != null ? onlineController.method_51469() : null;
        if (broadcastWorld != null) {
            broadcastLinkState(broadcastWorld, session.controller(), session.target(), false);
        }
        // Restore target max health
        if (target != null) {
            class_1324 targetMaxAttr = target.method_5996(class_5134.field_23716);
            if (targetMaxAttr != null) {
                targetMaxAttr.method_6192(session.targetMaxHealth());
                // Restores the health recorded at link start, not the current shared pool, clamped
                // to between 1 and the saved max. For example, a saved 0.5 becomes 1.
                target.method_6033(Math.max(1.0f, Math.min((float) session.targetMaxHealth(), session.targetHealth())));
            }
            if (onlineTarget != null) sendHudLink(target, "message.friendship.link_stopped");
        }
        // Restore controller max health and game mode
        if (controller != null) {
            class_1324 controllerMaxAttr = controller.method_5996(class_5134.field_23716);
            if (controllerMaxAttr != null) {
                controllerMaxAttr.method_6192(session.controllerMaxHealth());
            }
            // The controller's health is clamped the same way; the game mode is restored only if
            // the controller is still in field_9219.
            controller.method_6033(Math.max(1.0f, Math.min((float) session.controllerMaxHealth(), session.controllerHealth())));
            if (controller.field_13974.method_14257() == class_1934.field_9219) {
                controller.field_13974.method_30118(session.controllerGameMode());
            }
            if (onlineController != null) sendHudLink(controller, "message.friendship.link_stopped");
        }
    }

    /**
     * Each wrapper forwards to FriendshipHudHelper with the matching tone.
     */
    public static void sendHudSuccess(class_3222 player, String key, Object... args) {
        FriendshipHudHelper.sendHudSuccess(player, key, args);
    }

    public static void sendHudInfo(class_3222 player, String key, Object... args) {
        FriendshipHudHelper.sendHudInfo(player, key, args);
    }

    public static void sendHudWarn(class_3222 player, String key, Object... args) {
        FriendshipHudHelper.sendHudWarn(player, key, args);
    }

    public static void sendHudError(class_3222 player, String key, Object... args) {
        FriendshipHudHelper.sendHudError(player, key, args);
    }

    public static void sendHudTeleport(class_3222 player, String key, Object... args) {
        FriendshipHudHelper.sendHudTeleport(player, key, args);
    }

    public static void sendHudLink(class_3222 player, String key, Object... args) {
        FriendshipHudHelper.sendHudLink(player, key, args);
    }

    public static void sendHudSpark(class_3222 player, String key, Object... args) {
        FriendshipHudHelper.sendHudSpark(player, key, args);
    }

    /**
     * Exact, case-sensitive name match against stored file names; the first match in the map's
     * iteration order is returned, and a blank name returns null.
     */
    public static UUID findOfflinePartnerUuid(class_3218 world, String name) {
        if (name == null || name.isBlank()) return null;
        Map<UUID, FriendshipStorage.PlayerFile> all = FriendshipStorage.loadAll(world);
        for (Map.Entry<UUID, FriendshipStorage.PlayerFile> entry : all.entrySet()) {
            FriendshipStorage.PlayerFile data = entry.getValue();
            if (data != null && name.equals(data.playerName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * UUID overload for callers that hold only UUIDs.
     */
    private static void broadcastActionAnimation(class_3218 world, UUID actor, UUID target, int action, int durationTicks) {
        ActionAnimationPayload payload = new ActionAnimationPayload(actor, target, action, durationTicks);
        for (class_3222 viewer : world.method_18456()) {
            ServerPlayNetworking.send(viewer, payload);
        }
    }
}
