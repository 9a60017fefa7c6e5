/*
 * Records friendship achievements in each player's stored file and grants the matching advancement
 * once an achievement completes. Callers report events such as a pair becoming friends, a level
 * rising, a counter growing, a prank followed by a fall, or a streak step or reset. Each path
 * first checks the stored completed set, may update achievementProgress, and ends in unlock or
 * unlockWithPair, which save the file and then call grantAdvancement. The prank path uses two
 * in-memory maps keyed by player, so markPranked must run before checkPrankFallDamage within 8
 * seconds. onServerStopping empties both maps.
 */
package cn.dalsatia.friendship.core;

import cn.dalsatia.friendship.common.AchievementType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

/**
 * 成就辅助类。
 * 跨桥接层逻辑：追踪秒了间接条件、成就检查、进度累计、延迟检查。
 */
public final class FriendshipAchievementHelper {

    private FriendshipAchievementHelper() {}

    // ---------- 延迟检查缓存（8 秒窗口，秒了成就用） ----------
    private static final Map<class_3222, Long> RECENTLY_PRANKED = new ConcurrentHashMap<>();
    /**
     * Holds the kicker's UUID for each victim and is kept in step with RECENTLY_PRANKED by every
     * method that removes entries from either map.
     */
    private static final Map<class_3222, UUID> PRANK_KICKER = new ConcurrentHashMap<>();

    public static void onServerStopping() {
        RECENTLY_PRANKED.clear();
        PRANK_KICKER.clear();
    }

    // ==================== 直接成就检查（供桥接层调用） ====================

    /**
     * 首次添加好友成就检查。
     */
    public static void checkFirstFriend(class_3218 world, class_3222 player, class_3222 friend) {
        // This early exit reads completion through the player's own method_51469 world;
        // unlockWithPair checks again against the passed world.
        if (isCompleted(player, AchievementType.FIRST_FRIEND)) return;
        unlockWithPair(world, player, friend, AchievementType.FIRST_FRIEND);
    }

    /**
     * 等级提升成就检查。
     * 在新等级计算完成后调用。
     */
    public static void checkLevelUp(class_3218 world, class_3222 playerA, class_3222 playerB,
                                     int newLevel) {
        // Each player holds their own copy of the achievement, so both directions are tried; for
        // example, newLevel 6 or 7 unlocks LEVEL_6 for whichever of the two lacks it.
        if (newLevel >= 6) {
            checkAndUnlockWithPair(world, playerA, playerB, AchievementType.LEVEL_6);
            checkAndUnlockWithPair(world, playerB, playerA, AchievementType.LEVEL_6);
        }
        // 3 个 3 级好友 — 两个参与者都需要检查
        checkFriendsAtLevel3(world, playerA);
        checkFriendsAtLevel3(world, playerB);
    }

    /**
     * 通用的计数触发检查：累加进度，达到阈值后解锁。
     */
    public static void incrementCounter(class_3218 world, class_3222 player, class_3222 friend,
                                         AchievementType type, int amount) {
        // A null type, or a type without a counter, is ignored without loading the player's file.
        if (type == null || !type.hasCounter()) return;
        if (isCompleted(player, type)) return;

        // Progress is saved before the threshold test, so the count persists even when the unlock
        // fails. For example, threshold 5, stored 4 and amount 1 give 5, which unlocks.
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, player.method_5667());
        int current = pf.achievementProgress.getOrDefault(type.id(), 0);
        current += amount;
        pf.achievementProgress.put(type.id(), current);
        FriendshipStorage.save(world, player.method_5667(), pf);

        if (current >= type.threshold()) {
            unlockWithPair(world, player, friend, type);
        }
    }

    // ==================== 秒了间接触发 ====================

    /**
     * 标记玩家被秒了。
     */
    public static void markPranked(class_3222 victim, class_3222 kicker) {
        long now = System.currentTimeMillis();
        // Windows that have already expired are dropped here so entries do not pile up.
        RECENTLY_PRANKED.entrySet().removeIf(e -> now - e.getValue() > 8000);
        // This drops kicker entries whose victim lost its window in the pruning above.
        PRANK_KICKER.keySet().removeIf(p -> !RECENTLY_PRANKED.containsKey(p));
        // Marking the same victim again restarts the window and replaces the kicker.
        RECENTLY_PRANKED.put(victim, now);
        PRANK_KICKER.put(victim, kicker.method_5667());
    }

    /**
     * 检查秒了后摔落伤害。
     * 8 秒内伤害 >= 10 则解锁成就。
     */
    public static void checkPrankFallDamage(class_3218 world, class_3222 victim, float damageAmount) {
        Long prankedAt = RECENTLY_PRANKED.get(victim);
        if (prankedAt == null) return;
        // Expired windows are also cleared here, lazily, when the victim next takes fall damage.
        if (System.currentTimeMillis() - prankedAt > 8000) {
            RECENTLY_PRANKED.remove(victim);
            PRANK_KICKER.remove(victim);
            return;
        }
        // A smaller fall, such as 9.5, leaves the window open, so a later fall of at least 10
        // inside the 8 seconds still counts.
        if (damageAmount >= 10.0f) {
            // Both entries are removed on a qualifying fall even when the achievement is already
            // completed, so one mark can pay out at most once.
            UUID kickerId = PRANK_KICKER.remove(victim);
            RECENTLY_PRANKED.remove(victim);
            if (!isCompleted(victim, AchievementType.PRANK_FALL_5)) {
                // The kicker is looked up by UUID in this world. When there is no UUID or the
                // lookup yields null, the victim still gets the achievement through the plain
                // unlock.
                class_3222 kicker = kickerId != null ? (class_3222) world.method_18470(kickerId) : null;
                if (kicker != null) {
                    unlockWithPair(world, victim, kicker, AchievementType.PRANK_FALL_5);
                } else {
                    unlock(world, victim, AchievementType.PRANK_FALL_5);
                }
            }
        }
    }

    // ==================== 状态连击 ====================

    /**
     * 增加连击计数。
     */
    public static void checkStreak(class_3218 world, class_3222 player) {
        // The streak is kept in achievementProgress under the STREAK_3 id; the third call without
        // a resetStreak between them unlocks the achievement.
        if (isCompleted(player, AchievementType.STREAK_3)) return;
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, player.method_5667());
        int streak = pf.achievementProgress.getOrDefault(AchievementType.STREAK_3.id(), 0);
        streak++;
        pf.achievementProgress.put(AchievementType.STREAK_3.id(), streak);
        FriendshipStorage.save(world, player.method_5667(), pf);
        if (streak >= 3) {
            unlock(world, player, AchievementType.STREAK_3);
        }
    }

    /**
     * 重置连击计数。
     */
    public static void resetStreak(class_3218 world, class_3222 player) {
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, player.method_5667());
        // The file is written only when there is a non-zero streak to clear, so a reset with
        // nothing to clear causes no save.
        if (pf.achievementProgress.getOrDefault(AchievementType.STREAK_3.id(), 0) > 0) {
            pf.achievementProgress.put(AchievementType.STREAK_3.id(), 0);
            FriendshipStorage.save(world, player.method_5667(), pf);
        }
    }

    // ==================== 内部解锁 ====================

    private static void checkAndUnlockWithPair(class_3218 world, class_3222 player,
                                                class_3222 friend, AchievementType type) {
        if (isCompleted(player, type)) return;
        unlockWithPair(world, player, friend, type);
    }

    static boolean isCompleted(class_3222 player, AchievementType type) {
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(player.method_51469(), player.method_5667());
        return pf.completedAchievements.contains(type.id());
    }

    /**
     * 授予成就（不记录好友信息）。用于间接触发类成就。
     */
    static void unlock(class_3218 world, class_3222 player, AchievementType type) {
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, player.method_5667());
        // A duplicate unlock returns here before saving or granting the advancement again.
        if (pf.completedAchievements.contains(type.id())) return;
        pf.completedAchievements.add(type.id());
        FriendshipStorage.save(world, player.method_5667(), pf);
        grantAdvancement(world, player, type.id());
    }

    /**
     * 授予成就（带好友参数的版本，当前与 unlock 行为相同）。
     */
    static void unlockWithPair(class_3218 world, class_3222 player,
                                class_3222 friend, AchievementType type) {
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, player.method_5667());
        if (pf.completedAchievements.contains(type.id())) return;
        pf.completedAchievements.add(type.id());
        FriendshipStorage.save(world, player.method_5667(), pf);
        grantAdvancement(world, player, type.id());
    }

    private static void grantAdvancement(class_3218 world, class_3222 player, String achievementId) {
        try {
            // The advancement is looked up by an identifier built from "friendship" and the
            // achievement id, and its "done" criterion is awarded. A missing advancement or any
            // exception leaves the stored completion in place.
            class_8779 adv = world.method_8503().method_3851()
                    .method_12896(class_2960.method_60655("friendship", achievementId));
            if (adv != null) {
                player.method_14236().method_12878(adv, "done");
            }
        } catch (Exception ignored) {
            // Failures while granting the advancement are ignored
        }
    }

    // ==================== 三好友 ====================

    static void checkFriendsAtLevel3(class_3218 world, class_3222 player) {
        // Friends with no points entry count as 0 points. The loop stops at the third friend whose
        // points give level 3 or above.
        if (isCompleted(player, AchievementType.FRIENDS_3_LEVEL_3)) return;
        FriendshipStorage.PlayerFile pf = FriendshipStorage.load(world, player.method_5667());
        int count = 0;
        for (String friendKey : pf.friends) {
            int total = pf.points.getOrDefault(friendKey, 0);
            if (FriendshipManager.levelFor(total) >= 3) {
                count++;
                if (count >= 3) {
                    unlock(world, player, AchievementType.FRIENDS_3_LEVEL_3);
                    return;
                }
            }
        }
    }
}
