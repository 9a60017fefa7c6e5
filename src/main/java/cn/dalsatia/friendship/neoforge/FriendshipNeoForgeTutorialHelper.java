/*
 * Tracks which tutorial hints each online player has finished and decides which hints to show.
 * Finished ids are cached in memory per player UUID and filled from the player's data file under
 * the world root the first time they are needed. markCompleted updates the cache and the file,
 * then sends a HUD message. tickTutorials goes over every online player and resends a HUD hint for
 * each unfinished tutorial whose condition currently holds: holding a flower, having finished the
 * flower step, or having an online friend at a high enough level.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.common.FriendshipDataStore;
import cn.dalsatia.friendship.common.FriendshipLevels;
import cn.dalsatia.friendship.common.FriendshipPlayerDataFile;
import cn.dalsatia.friendship.common.FriendshipUnlocks;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHudMessagePayload;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

public final class FriendshipNeoForgeTutorialHelper {
    public static final String GIVE_FLOWER = "tutorial_give_flower";
    public static final String FEED = "tutorial_feed";
    public static final String OPEN_UI = "tutorial_open_ui";
    public static final String HEADPAT = "tutorial_headpat";
    public static final String PRANK_KICK = "tutorial_prank_kick";
    public static final String CARRY = "tutorial_carry";
    public static final String TELEPORT = "tutorial_teleport";
    public static final String LINK = "tutorial_link";

    /**
     * Per-player sets are concurrent key sets. Sets only grow here; onServerStopping is the only
     * place that removes entries.
     */
    private static final Map<UUID, Set<String>> COMPLETED_TUTORIALS = new ConcurrentHashMap<>();

    private FriendshipNeoForgeTutorialHelper() {
    }

    /**
     * Clearing the cache makes the next server run reload every player's progress from disk.
     */
    public static void onServerStopping() {
        COMPLETED_TUTORIALS.clear();
    }

    /**
     * Does not load anything, so a player whose data is not cached yet reads as not completed.
     */
    public static boolean isCompleted(ServerPlayer player, String tutorialId) {
        final Set<String> completed = COMPLETED_TUTORIALS.get(player.getUUID());
        return completed != null && completed.contains(tutorialId);
    }

    /**
     * addAll merges the stored ids into any ids already cached instead of replacing them. If
     * loading fails, the empty fallback file adds nothing.
     */
    public static void load(ServerPlayer player) {
        final FriendshipPlayerDataFile data = loadData(player);
        COMPLETED_TUTORIALS.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet())
                .addAll(data.tutorials);
    }

    public static void markCompleted(ServerPlayer player, String tutorialId) {
        final Set<String> completed = COMPLETED_TUTORIALS.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet());
        // add returns false for an id already present, so a repeat call neither rewrites the file
        // nor sends the message again.
        if (!completed.add(tutorialId)) return;

        // The file is read fresh so the saved copy keeps its other fields as currently stored on
        // disk, with only the new id added.
        final FriendshipPlayerDataFile data = loadData(player);
        data.tutorials.add(tutorialId);
        save(player, data);

        FriendshipNeoForgeHudHelper.sendHud(player, tutorialKey(tutorialId), NeoForgeHudMessagePayload.TONE_TUTORIAL, -1);
    }

    /**
     * OPEN_UI can be completed only after GIVE_FLOWER, and at most once.
     */
    public static void markOpenUiIfReady(ServerPlayer player) {
        if (isCompleted(player, GIVE_FLOWER) && !isCompleted(player, OPEN_UI)) {
            markCompleted(player, OPEN_UI);
        }
    }

    public static void tickTutorials(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // A setting value of 1 opts the player out. Players without the setting use the
            // default 0 and still get hints.
            if (FriendshipNeoForgePlayerSettings.get(player, "setting_tutorial", 0) == 1) continue;

            final UUID playerId = player.getUUID();
            Set<String> completed = COMPLETED_TUTORIALS.get(playerId);
            // Lazy load on a player's first tick.
            if (completed == null) {
                load(player);
                completed = COMPLETED_TUTORIALS.get(playerId);
            }

            final Set<String> toShow = new HashSet<>();

            if (!completed.contains(GIVE_FLOWER) && hasFlowerInInventory(player)) {
                toShow.add(GIVE_FLOWER);
            }
            if (!completed.contains(OPEN_UI) && completed.contains(GIVE_FLOWER)) {
                toShow.add(OPEN_UI);
            }

            // Each of these checks reads the player's data file again through
            // hasFriendMeetingRequirement.
            for (String tutorialId : new String[]{FEED, HEADPAT, PRANK_KICK, CARRY, TELEPORT, LINK}) {
                if (!completed.contains(tutorialId) && hasFriendMeetingRequirement(player, tutorialId)) {
                    toShow.add(tutorialId);
                }
            }

            for (String tutorialId : toShow) {
                // Hints are sent again on every tick while their condition holds and the tutorial
                // is unfinished. GIVE_FLOWER also gets a second hint line.
                FriendshipNeoForgeHudHelper.sendHud(player, tutorialKey(tutorialId), NeoForgeHudMessagePayload.TONE_TUTORIAL, 100);
                if (GIVE_FLOWER.equals(tutorialId)) {
                    FriendshipNeoForgeHudHelper.sendHud(player, "tutorial.friendship.give_flower_hint", NeoForgeHudMessagePayload.TONE_TUTORIAL, 100);
                }
            }
        }
    }

    /**
     * Reads the player's own file from disk on each call, so only the friend list stored for
     * player counts, not the target's.
     */
    public static boolean areFriends(ServerPlayer player, ServerPlayer target) {
        final FriendshipPlayerDataFile data = loadData(player);
        return data.friends.contains(target.getUUID().toString());
    }

    /**
     * Scans only the inventory's items list, so flowers held only in armour or offhand slots are
     * not found.
     */
    private static boolean hasFlowerInInventory(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && stack.is(ItemTags.FLOWERS)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasFriendMeetingRequirement(ServerPlayer player, String tutorialId) {
        // FEED uses the same unlock level as HEADPAT. Any id not listed maps to -1 and is rejected
        // below.
        final int requiredLevel = switch (tutorialId) {
            case FEED, HEADPAT -> FriendshipUnlocks.HEADPAT_LEVEL;
            case PRANK_KICK -> FriendshipUnlocks.PRANK_KICK_LEVEL;
            case CARRY -> FriendshipUnlocks.CARRY_LEVEL;
            case TELEPORT -> FriendshipUnlocks.TELEPORT_LEVEL;
            case LINK -> FriendshipUnlocks.LINK_LEVEL;
            default -> -1;
        };
        if (requiredLevel < 0) return false;

        final FriendshipPlayerDataFile data = loadData(player);
        // Only friends who are online count. The player's own entry is skipped.
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            if (other == player) continue;
            final String otherKey = other.getUUID().toString();
            if (!data.friends.contains(otherKey)) continue;
            // For LINK, a friend is also skipped when the player's "link" skill is stored as
            // false. A missing entry counts as enabled.
            if (LINK.equals(tutorialId) && !data.skills.getOrDefault("link", true)) continue;
            // Missing points count as 0 before conversion to a level. For example, if levelFor
            // gives 3 and CARRY_LEVEL is 3, the CARRY hint qualifies.
            if (FriendshipLevels.levelFor(data.points.getOrDefault(otherKey, 0)) >= requiredLevel) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the "tutorial_" prefix. For example, "tutorial_feed" becomes
     * "tutorial.friendship.feed".
     */
    private static String tutorialKey(String tutorialId) {
        return "tutorial.friendship." + tutorialId.substring("tutorial_".length());
    }

    /**
     * Any load error is logged and replaced by a new empty data file, so callers never get null.
     */
    private static FriendshipPlayerDataFile loadData(ServerPlayer player) {
        try {
            final Path worldPath = player.getServer().getWorldPath(LevelResource.ROOT);
            return FriendshipDataStore.load(worldPath, player.getUUID());
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.error("Failed to load friendship data for {}", player.getGameProfile().getName(), e);
            return new FriendshipPlayerDataFile();
        }
    }

    /**
     * Save errors are only logged. The in-memory cache has already been updated by then, so the
     * tutorial stays completed until restart.
     */
    private static void save(ServerPlayer player, FriendshipPlayerDataFile data) {
        try {
            FriendshipDataStore.save(player.getServer().getWorldPath(LevelResource.ROOT), player.getUUID(), data);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.error("Failed to save friendship data for {}", player.getGameProfile().getName(), e);
        }
    }
}
