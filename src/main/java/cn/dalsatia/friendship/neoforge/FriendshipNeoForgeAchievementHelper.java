/*
 * Tracks friendship achievements on the server and mirrors each unlock as an advancement in the
 * friendship namespace. Progress and the completed set live in each player's
 * FriendshipPlayerDataFile, read through load and written back with save on each change. The prank
 * maps hold only short-lived in-memory state. An achievement is recorded once, because unlock and
 * unlockWithPair award only when the id is newly added to the completed set.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.common.AchievementType;
import cn.dalsatia.friendship.common.FriendshipDataStore;
import cn.dalsatia.friendship.common.FriendshipLevels;
import cn.dalsatia.friendship.common.FriendshipPlayerDataFile;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public final class FriendshipNeoForgeAchievementHelper {
    /**
     * Maps a victim's UUID to the millisecond time of their last prank kick; an entry opens an
     * 8-second window for fall-damage credit.
     */
    private static final Map<UUID, Long> RECENTLY_PRANKED = new ConcurrentHashMap<>();
    /**
     * Maps a victim's UUID to the kicker's UUID for the same window, pruned to the keys still in
     * RECENTLY_PRANKED.
     */
    private static final Map<UUID, UUID> PRANK_KICKER = new ConcurrentHashMap<>();

    private FriendshipNeoForgeAchievementHelper() {
    }

    public static void onServerStopping() {
        RECENTLY_PRANKED.clear();
        PRANK_KICKER.clear();
    }

    /**
     * Only player's record receives FIRST_FRIEND; this call does not credit friend.
     */
    public static void checkFirstFriend(ServerPlayer player, ServerPlayer friend) {
        unlockWithPair(player, friend, AchievementType.FIRST_FRIEND);
    }

    /**
     * At level 6 or more both players get LEVEL_6. The three-friends-at-level-3 check runs for
     * both players at any level.
     */
    public static void checkLevelUp(ServerPlayer player, ServerPlayer friend, int newLevel) {
        if (newLevel >= 6) {
            unlockWithPair(player, friend, AchievementType.LEVEL_6);
            unlockWithPair(friend, player, AchievementType.LEVEL_6);
        }
        checkFriendsAtLevel3(player);
        checkFriendsAtLevel3(friend);
    }

    /**
     * Skips null types, types without a counter, amounts of zero or less, and achievements already
     * completed. Otherwise it adds to the stored progress, saves, and unlocks once progress
     * reaches the threshold: with threshold 5, progress 4 plus amount 2 stores 6 and unlocks.
     */
    public static void incrementCounter(ServerPlayer player, ServerPlayer friend, AchievementType type, int amount) {
        if (type == null || !type.hasCounter() || amount <= 0) {
            return;
        }
        if (isCompleted(player, type)) {
            return;
        }
        FriendshipPlayerDataFile data = load(player);
        int current = data.achievementProgress.getOrDefault(type.id(), 0) + amount;
        data.achievementProgress.put(type.id(), current);
        save(player, data);
        if (current >= type.threshold()) {
            unlockWithPair(player, friend, type);
        }
    }

    /**
     * Starts or restarts the victim's window; a second kick within the window replaces both the
     * time and the kicker.
     */
    public static void markPranked(ServerPlayer victim, ServerPlayer kicker) {
        long now = System.currentTimeMillis();
        // Windows that have already expired are dropped here so entries do not pile up.
        RECENTLY_PRANKED.entrySet().removeIf(e -> now - e.getValue() > 8_000L);
        // Kicker entries whose victim window was just dropped go too, so both maps keep the same
        // keys.
        PRANK_KICKER.keySet().removeIf(p -> !RECENTLY_PRANKED.containsKey(p));
        RECENTLY_PRANKED.put(victim.getUUID(), now);
        PRANK_KICKER.put(victim.getUUID(), kicker.getUUID());
    }

    public static void checkPrankFallDamage(ServerPlayer victim, float damageAmount) {
        Long prankedAt = RECENTLY_PRANKED.get(victim.getUUID());
        if (prankedAt == null) {
            return;
        }
        // Prank credit expires after 8 seconds. Stale entries are dropped when the victim next
        // takes damage, at the next prank, or at server stop.
        if (System.currentTimeMillis() - prankedAt > 8_000L) {
            RECENTLY_PRANKED.remove(victim.getUUID());
            PRANK_KICKER.remove(victim.getUUID());
            return;
        }
        // Damage below 10 leaves the window open, so a bigger fall later in the same 8 seconds can
        // still count.
        if (damageAmount < 10.0F) {
            return;
        }
        // Both entries are removed before the completion check, so one prank yields at most one
        // qualifying fall.
        UUID kickerId = PRANK_KICKER.remove(victim.getUUID());
        RECENTLY_PRANKED.remove(victim.getUUID());
        if (isCompleted(victim, AchievementType.PRANK_FALL_5)) {
            return;
        }
        // A logged-out kicker gives null here, and the victim is then credited through unlock
        // alone; either way only the victim's record gains PRANK_FALL_5.
        ServerPlayer kicker = kickerId != null
                ? victim.server.getPlayerList().getPlayer(kickerId)
                : null;
        if (kicker != null) {
            unlockWithPair(victim, kicker, AchievementType.PRANK_FALL_5);
        } else {
            unlock(victim, AchievementType.PRANK_FALL_5);
        }
    }

    /**
     * Each call adds one to STREAK_3 progress and unlocks at the threshold; resetStreak sets the
     * progress back to zero.
     */
    public static void checkStreak(ServerPlayer player) {
        if (isCompleted(player, AchievementType.STREAK_3)) {
            return;
        }
        FriendshipPlayerDataFile data = load(player);
        int streak = data.achievementProgress.getOrDefault(AchievementType.STREAK_3.id(), 0) + 1;
        data.achievementProgress.put(AchievementType.STREAK_3.id(), streak);
        save(player, data);
        if (streak >= AchievementType.STREAK_3.threshold()) {
            unlock(player, AchievementType.STREAK_3);
        }
    }

    public static void resetStreak(ServerPlayer player) {
        FriendshipPlayerDataFile data = load(player);
        // Saves only when progress is above zero, so repeated resets do not rewrite the file.
        if (data.achievementProgress.getOrDefault(AchievementType.STREAK_3.id(), 0) > 0) {
            data.achievementProgress.put(AchievementType.STREAK_3.id(), 0);
            save(player, data);
        }
    }

    public static void grantRootAdvancement(ServerPlayer player) {
        grantAdvancement(player, "root");
    }

    private static boolean isCompleted(ServerPlayer player, AchievementType type) {
        return load(player).completedAchievements.contains(type.id());
    }

    private static void unlock(ServerPlayer player, AchievementType type) {
        FriendshipPlayerDataFile data = load(player);
        // Set.add returns false for an id already present, so a repeat unlock neither saves nor
        // awards again.
        if (!data.completedAchievements.add(type.id())) {
            return;
        }
        save(player, data);
        grantAdvancement(player, type.id());
    }

    private static void unlockWithPair(ServerPlayer player, ServerPlayer friend, AchievementType type) {
        FriendshipPlayerDataFile data = load(player);
        if (!data.completedAchievements.add(type.id())) {
            return;
        }
        save(player, data);
        grantAdvancement(player, type.id());
    }

    /**
     * Counts friends whose stored points reach level 3 through FriendshipLevels.levelFor, with a
     * missing points entry counting as 0. It unlocks as soon as the third such friend is found.
     */
    private static void checkFriendsAtLevel3(ServerPlayer player) {
        if (isCompleted(player, AchievementType.FRIENDS_3_LEVEL_3)) {
            return;
        }
        FriendshipPlayerDataFile data = load(player);
        int count = 0;
        for (String friendKey : data.friends) {
            int total = data.points.getOrDefault(friendKey, 0);
            if (FriendshipLevels.levelFor(total) >= 3) {
                count++;
                if (count >= 3) {
                    unlock(player, AchievementType.FRIENDS_3_LEVEL_3);
                    return;
                }
            }
        }
    }

    private static void grantAdvancement(ServerPlayer player, String achievementId) {
        try {
            // Looks up friendship:<achievementId>. An id with no matching advancement is skipped,
            // and exceptions are logged only at debug level.
            AdvancementHolder advancement = player.server.getAdvancements()
                    .get(ResourceLocation.fromNamespaceAndPath("friendship", achievementId));
            if (advancement != null) {
                player.getAdvancements().award(advancement, "done");
            }
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.debug("Failed to grant advancement {}", achievementId, e);
        }
    }

    /**
     * On any failure it logs the error and returns a new empty record, so callers see no progress
     * and no completed achievements.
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
     * Failures are logged and not rethrown; callers go on, so unlock still awards the advancement
     * after a failed save.
     */
    private static void save(ServerPlayer player, FriendshipPlayerDataFile data) {
        try {
            FriendshipDataStore.save(player.getServer().getWorldPath(LevelResource.ROOT), player.getUUID(), data);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.error("Failed to save friendship data for {}", player.getGameProfile().getName(), e);
        }
    }
}
