/*
 * Keeps friend requests and friendships between two players consistent by loading both players'
 * stored files, changing the matching friends, outgoing and incoming request entries on each side,
 * and saving both files back. Sending a request while the other player already has one pending
 * turns it into a friendship, adds a shared memory and checks first-friend achievements. Otherwise
 * it records the pending pair and shows the target a HUD notice. Every method is synchronized on
 * the class, so their load-modify-save sequences never interleave with each other, and the
 * in-memory PLAYER_FRIENDS sets are updated alongside the files.
 */
package cn.dalsatia.friendship.core;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class FriendshipFriendHelper {

    /**
     * Both files are loaded before any check. The early returns after the already-friends case
     * send a chat message to the source and save nothing.
     */
    public static synchronized void requestOrAcceptFriend(class_3218 level, class_3222 source,
            class_3222 target) {
        if (source == null || target == null || source == target) {
            return;
        }
        FriendshipStorage.PlayerFile selfData = FriendshipStorage.load(level, source.method_5667());
        FriendshipStorage.PlayerFile targetData = FriendshipStorage.load(level, target.method_5667());

        String selfId = source.method_5667().toString();
        String targetId = target.method_5667().toString();

        // Already mutual friends: this returns silently, with no message and no save.
        if (selfData.friends.contains(targetId) && targetData.friends.contains(selfId)) {
            return;
        }

        // The block check comes before the accept branch, so a block on either side stops both a
        // new request and an accept.
        if (selfData.blockedPlayers.contains(targetId) || targetData.blockedPlayers.contains(selfId)) {
            source.method_7353(class_2561.method_43471("message.friendship.request_blocked"), false);
            return;
        }

        // Only the source's own pending request is checked here. A request that the target sent is
        // handled further down as an accept.
        if (selfData.outgoingRequests.contains(targetId)) {
            source.method_7353(class_2561.method_43471("message.friendship.request_already_sent"), false);
            return;
        }

        // A request needs either some friendship points or at least 300 seconds spent together.
        int selfPoints = selfData.points.getOrDefault(targetId, 0);
        int targetPoints = targetData.points.getOrDefault(selfId, 0);
        // A pair with no entry counts as 0 seconds, and the fresh counter is only read, never put
        // into the map. For example, 0 points on both sides with 299 seconds is refused, while 300
        // seconds passes.
        AtomicInteger companionSec = FriendshipManager.COMPANION_SECONDS.getOrDefault(
                new PairKey(source.method_5667(), target.method_5667()), new AtomicInteger(0));
        boolean meetsInteraction = selfPoints >= 1 || targetPoints >= 1;
        boolean meetsCompanion = companionSec.get() >= 300;
        if (!meetsInteraction && !meetsCompanion) {
            source.method_7353(class_2561.method_43471("message.friendship.request_prerequisite"), false);
            return;
        }

        // Either side's record of the target's request counts, so a request stored on only one of
        // the two files is still accepted. All four entries are cleared so that no request in
        // either direction stays behind after the friendship.
        if (selfData.incomingRequests.contains(targetId) || targetData.outgoingRequests.contains(selfId)) {
            selfData.incomingRequests.remove(targetId);
            selfData.outgoingRequests.remove(targetId);
            targetData.incomingRequests.remove(selfId);
            targetData.outgoingRequests.remove(selfId);

            selfData.friends.add(targetId);
            targetData.friends.add(selfId);
            // computeIfAbsent creates a concurrent set the first time a player gains a cached
            // friend.
            FriendshipManager.PLAYER_FRIENDS.computeIfAbsent(source.method_5667(), k -> ConcurrentHashMap.newKeySet())
                    .add(targetId);
            FriendshipManager.PLAYER_FRIENDS.computeIfAbsent(target.method_5667(), k -> ConcurrentHashMap.newKeySet())
                    .add(selfId);

            // The day index is narrowed to int for the record. Each player's memory list is keyed
            // by the other player's id, and each list gets one more entry.
            long day = FriendshipManager.dayIndex(level);
            selfData.memories.computeIfAbsent(targetId, k -> new ArrayList<>())
                    .add(new FriendshipStorage.EventRecord((int) day, "memory.friendship.first_friend"));
            targetData.memories.computeIfAbsent(selfId, k -> new ArrayList<>())
                    .add(new FriendshipStorage.EventRecord((int) day, "memory.friendship.first_friend"));

            // The source is the one accepting, so the received-request notice is removed from the
            // source's HUD.
            FriendshipHudHelper.clearHud(source, "message.friendship.friend_request_received");
        } else {
            // A new request is written on both sides, and the target's notice gets the source's
            // display name as its argument.
            selfData.outgoingRequests.add(targetId);
            targetData.incomingRequests.add(selfId);
            FriendshipHudHelper.sendHudFriendRequest(target, "message.friendship.friend_request_received",
                    source.method_5477().getString());
        }

        FriendshipStorage.save(level, source.method_5667(), selfData);
        FriendshipStorage.save(level, target.method_5667(), targetData);
        // Checked after the save, so the files it marks are the ones kept. Only the accept branch
        // leaves both sides listing each other.
        if (selfData.friends.contains(targetId) && targetData.friends.contains(selfId)) {
            FriendshipAchievementHelper.checkFirstFriend(level, source, target);
            FriendshipAchievementHelper.checkFirstFriend(level, target, source);
        }
    }

    /**
     * Removes the friendship and any pending request in either direction from both files. The
     * cached sets may be absent, hence the null checks. No HUD message is sent and memories are
     * kept.
     */
    public static synchronized void breakFriend(class_3218 level, class_3222 source, class_3222 target) {
        if (source == null || target == null || source == target) {
            return;
        }
        FriendshipStorage.PlayerFile selfData = FriendshipStorage.load(level, source.method_5667());
        FriendshipStorage.PlayerFile targetData = FriendshipStorage.load(level, target.method_5667());

        String selfId = source.method_5667().toString();
        String targetId = target.method_5667().toString();

        selfData.friends.remove(targetId);
        selfData.outgoingRequests.remove(targetId);
        selfData.incomingRequests.remove(targetId);
        targetData.friends.remove(selfId);
        targetData.outgoingRequests.remove(selfId);
        targetData.incomingRequests.remove(selfId);

        var selfSet = FriendshipManager.PLAYER_FRIENDS.get(source.method_5667());
        if (selfSet != null) {
            selfSet.remove(targetId);
        }
        var targetSet = FriendshipManager.PLAYER_FRIENDS.get(target.method_5667());
        if (targetSet != null) {
            targetSet.remove(selfId);
        }

        FriendshipStorage.save(level, source.method_5667(), selfData);
        FriendshipStorage.save(level, target.method_5667(), targetData);
    }

    /**
     * Used when the target only needs to be known by UUID. The target's file is changed and saved
     * only if load returns one. Only selfId's cached set is updated here.
     */
    public static synchronized void breakFriendOffline(class_3218 level, UUID selfId, UUID targetId) {
        if (selfId == null || targetId == null || selfId.equals(targetId)) {
            return;
        }
        FriendshipStorage.PlayerFile selfData = FriendshipStorage.load(level, selfId);
        String selfKey = selfId.toString();
        String targetKey = targetId.toString();

        selfData.friends.remove(targetKey);
        selfData.outgoingRequests.remove(targetKey);
        selfData.incomingRequests.remove(targetKey);

        var selfSet = FriendshipManager.PLAYER_FRIENDS.get(selfId);
        if (selfSet != null) {
            selfSet.remove(targetKey);
        }

        FriendshipStorage.PlayerFile targetData = FriendshipStorage.load(level, targetId);
        if (targetData != null) {
            targetData.friends.remove(selfKey);
            targetData.outgoingRequests.remove(selfKey);
            targetData.incomingRequests.remove(selfKey);
            FriendshipStorage.save(level, targetId, targetData);
        }

        FriendshipStorage.save(level, selfId, selfData);
    }

    /**
     * The name is first tried as a UUID string. If parsing fails, all stored files are scanned
     * instead.
     */
    public static synchronized void breakFriendOffline(class_3218 level, UUID selfId, String targetName) {
        UUID targetId = null;
        try {
            targetId = UUID.fromString(targetName);
        } catch (IllegalArgumentException ignored) {
        }

        // Not a UUID: look the target up by stored player name.
        if (targetId == null) {
            Map<UUID, FriendshipStorage.PlayerFile> all = FriendshipStorage.loadAll(level);
            for (Map.Entry<UUID, FriendshipStorage.PlayerFile> entry : all.entrySet()) {
                FriendshipStorage.PlayerFile data = entry.getValue();
                // An exact, case-sensitive match on the stored name decides, and the first match
                // in the map's iteration order wins.
                if (data != null && targetName.equals(data.playerName)) {
                    targetId = entry.getKey();
                    break;
                }
            }
        }

        // If nothing matches, nothing changes and no error is reported. The null and same-player
        // checks happen in the UUID overload.
        if (targetId != null) {
            breakFriendOffline(level, selfId, targetId);
        }
    }

    /**
     * The source withdraws its own request, so only the source's outgoing entry and the target's
     * incoming entry are removed. The notice is cleared on the target, who had received it.
     */
    public static synchronized void cancelFriendRequest(class_3218 level, class_3222 source,
            class_3222 target) {
        if (source == null || target == null || source == target) {
            return;
        }
        FriendshipStorage.PlayerFile selfData = FriendshipStorage.load(level, source.method_5667());
        FriendshipStorage.PlayerFile targetData = FriendshipStorage.load(level, target.method_5667());

        String selfId = source.method_5667().toString();
        String targetId = target.method_5667().toString();

        selfData.outgoingRequests.remove(targetId);
        targetData.incomingRequests.remove(selfId);

        FriendshipStorage.save(level, source.method_5667(), selfData);
        FriendshipStorage.save(level, target.method_5667(), targetData);
        FriendshipHudHelper.clearHud(target, "message.friendship.friend_request_received");
    }

    /**
     * The source declines a request that came from the target, which is the reverse of cancel. The
     * notice is cleared on the source.
     */
    public static synchronized void rejectFriendRequest(class_3218 level, class_3222 source,
            class_3222 target) {
        if (source == null || target == null || source == target) {
            return;
        }
        FriendshipStorage.PlayerFile selfData = FriendshipStorage.load(level, source.method_5667());
        FriendshipStorage.PlayerFile targetData = FriendshipStorage.load(level, target.method_5667());

        String selfId = source.method_5667().toString();
        String targetId = target.method_5667().toString();

        selfData.incomingRequests.remove(targetId);
        targetData.outgoingRequests.remove(selfId);

        FriendshipStorage.save(level, source.method_5667(), selfData);
        FriendshipStorage.save(level, target.method_5667(), targetData);
        FriendshipHudHelper.clearHud(source, "message.friendship.friend_request_received");
    }

    private FriendshipFriendHelper() {
    }
}
