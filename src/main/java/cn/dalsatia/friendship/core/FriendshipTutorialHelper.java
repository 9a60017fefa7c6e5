/*
 * Tracks which friendship tutorials each player has finished and sends tutorial HUD messages.
 * COMPLETED_TUTORIALS is the in-memory record. markTutorialCompleted adds to it and also writes
 * the id into the player's stored file through FriendshipStorage. tickTutorials walks every player
 * in every world. For each unfinished tutorial whose condition holds, it sends a hint with
 * duration 100. The conditions are a tagged item in the inventory, having finished the flower
 * tutorial, or having a friend whose level reaches that feature's unlock level.
 */
package cn.dalsatia.friendship.core;

import cn.dalsatia.friendship.common.FriendshipUnlocks;
import cn.dalsatia.friendship.network.HudMessagePayload;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

public final class FriendshipTutorialHelper {
    /**
     * tickTutorials skips any player with no entry here. In this class, only markTutorialCompleted
     * creates entries.
     */
    static final Map<UUID, Set<String>> COMPLETED_TUTORIALS = new ConcurrentHashMap<>();

    private static final String T_GIVE_FLOWER = "tutorial_give_flower";
    private static final String T_FEED = "tutorial_feed";
    private static final String T_OPEN_UI = "tutorial_open_ui";
    private static final String T_HEADPAT = "tutorial_headpat";
    private static final String T_PRANK_KICK = "tutorial_prank_kick";
    private static final String T_CARRY = "tutorial_carry";
    private static final String T_TELEPORT = "tutorial_teleport";
    private static final String T_LINK = "tutorial_link";

    public static boolean isTutorialCompleted(UUID playerUuid, String tutorialId) {
        Set<String> set = COMPLETED_TUTORIALS.get(playerUuid);
        return set != null && set.contains(tutorialId);
    }

    public static void markTutorialCompleted(class_3222 player, String tutorialId) {
        Set<String> set = COMPLETED_TUTORIALS.computeIfAbsent(player.method_5667(), k -> ConcurrentHashMap.newKeySet());
        // add returns true only the first time an id enters the set, so the file write and the HUD
        // message happen once per id per entry.
        if (set.add(tutorialId)) {
            // Reads the whole file from disk, adds the id and writes it back. If the player is
            // marked in LOAD_FAILED, the save does nothing and only the in-memory set changes.
            FriendshipStorage.PlayerFile pf = FriendshipStorage.load(player.method_51469(), player.method_5667());
            pf.tutorials.add(tutorialId);
            FriendshipStorage.save(player.method_51469(), player.method_5667(), pf);
            
            // substring(9) strips the "tutorial_" prefix
            FriendshipHudHelper.sendHud(player, "tutorial.friendship." + tutorialId.substring(9), HudMessagePayload.TONE_TUTORIAL, -1);
        }
    }

    public static void tickTutorials(net.minecraft.server.MinecraftServer server) {
        for (class_3218 world : server.method_3738()) {
            for (class_3222 player : world.method_18456()) {
                UUID puid = player.method_5667();
                Set<String> completed = COMPLETED_TUTORIALS.get(puid);
                if (completed == null) {
                    continue;
                }

                // A set, so each tutorial is sent at most once per pass for this player.
                var toShow = new java.util.HashSet<String>();

                if (!completed.contains(T_GIVE_FLOWER)) {
                    if (hasFlowerInInventory(player)) {
                        toShow.add(T_GIVE_FLOWER);
                    }
                }

                // The UI hint appears only after the flower tutorial is done.
                if (!completed.contains(T_OPEN_UI)) {
                    if (completed.contains(T_GIVE_FLOWER)) {
                        toShow.add(T_OPEN_UI);
                    }
                }

                // These tutorials depend on friendship level, each checked through
                // hasFriendMeetingRequirement.
                for (String tid : new String[]{T_FEED, T_HEADPAT, T_PRANK_KICK, T_CARRY, T_TELEPORT, T_LINK}) {
                    if (!completed.contains(tid)) {
                        if (hasFriendMeetingRequirement(world, player, tid)) {
                            toShow.add(tid);
                        }
                    }
                }

                // Nothing here marks a tutorial done, so each hint is sent again on every call
                // until markTutorialCompleted records it.
                for (String tid : toShow) {
                    FriendshipHudHelper.sendHud(player, "tutorial.friendship." + tid.substring(9), HudMessagePayload.TONE_TUTORIAL, 100);
                    if (T_GIVE_FLOWER.equals(tid)) {
                        FriendshipHudHelper.sendHud(player, "tutorial.friendship.give_flower_hint", HudMessagePayload.TONE_TUTORIAL, 100);
                    }
                }
            }
        }
    }

    private static boolean hasFlowerInInventory(class_3222 player) {
        // Returns on the first non-empty stack that carries the tag; an inventory with no such
        // stack gives false.
        for (class_1799 stack : player.method_31548().field_7547) {
            if (!stack.method_7960() && stack.method_31573(class_3489.field_20344)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasFriendMeetingRequirement(class_3218 world, class_3222 player, String tutorialId) {
        int requiredLevel;
        // Feed and headpat share the headpat unlock level. Any id not listed returns false before
        // the friend lookup.
        switch (tutorialId) {
            case T_FEED:
            case T_HEADPAT:
                requiredLevel = FriendshipUnlocks.HEADPAT_LEVEL;
                break;
            case T_PRANK_KICK:
                requiredLevel = FriendshipUnlocks.PRANK_KICK_LEVEL;
                break;
            case T_CARRY:
                requiredLevel = FriendshipUnlocks.CARRY_LEVEL;
                break;
            case T_TELEPORT:
                requiredLevel = FriendshipUnlocks.TELEPORT_LEVEL;
                break;
            case T_LINK:
                requiredLevel = FriendshipUnlocks.LINK_LEVEL;
                break;
            default:
                return false;
        }

        // Reads FriendshipManager.PLAYER_FRIENDS, not the stored PlayerFile.
        Set<String> friends = FriendshipManager.PLAYER_FRIENDS.get(player.method_5667());
        if (friends == null || friends.isEmpty()) return false;

        for (String friendUuidStr : friends) {
            UUID fuid;
            try {
                fuid = UUID.fromString(friendUuidStr);
            } catch (Exception e) {
                continue;
            }
            // Any single friend at or above the required level is enough. For example, one friend
            // at the carry level with all others lower still makes T_CARRY return true.
            int pts = FriendshipManager.totalPoints(world, player, fuid);
            int level = cn.dalsatia.friendship.common.FriendshipLevels.levelFor(pts);
            if (level >= requiredLevel) {
                return true;
            }
        }
        return false;
    }

    private FriendshipTutorialHelper() {}
}
