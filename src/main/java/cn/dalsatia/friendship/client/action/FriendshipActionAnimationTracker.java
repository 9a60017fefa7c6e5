/*
 * Keeps, per player UUID, the action animation the client should show now, with start and end
 * times in wall-clock milliseconds and a play id. The start methods write entries. current() and
 * isPlaying() read them and drop an entry once its end has passed, while cleanup() sweeps every
 * expired entry at once. Play ids come from one shared counter, so each start gets a fresh id,
 * which the animation predicate compares to decide whether to restart.
 */
package cn.dalsatia.friendship.client.action;

import cn.dalsatia.friendship.client.animation.AnimatablePlayer;
import cn.dalsatia.friendship.network.ActionAnimationPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class FriendshipActionAnimationTracker {
    /**
     * Keyed by player, so a later start for the same player replaces the earlier entry and a
     * player has at most one state.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_PLAY_ID = new AtomicLong(1L);

    private FriendshipActionAnimationTracker() {
    }

    public static void start(ActionAnimationPayload payload) {
        long start = System.currentTimeMillis();
        // Ticks become milliseconds at 50 ms each: 40 ticks gives end = start + 2000.
        long end = start + payload.durationTicks() * 50L;
        long playId = NEXT_PLAY_ID.getAndIncrement();
        STATES.put(payload.actor(), new State(payload.action(), true, payload.target(), start, end, null, playId));
        // Actor and target share one play id, and each names the other as partner; if both are one
        // UUID, this target entry replaces the actor entry.
        STATES.put(payload.target(), new State(payload.action(), false, payload.actor(), start, end, null, playId));
    }

    public static void startSingle(UUID player, int action, int durationTicks) {
        long start = System.currentTimeMillis();
        long end = start + durationTicks * 50L;
        long playId = NEXT_PLAY_ID.getAndIncrement();
        STATES.put(player, new State(action, true, player, start, end, null, playId));
    }

    public static void startNamed(UUID player, String animationName, int durationTicks) {
        long start = System.currentTimeMillis();
        long end = start + durationTicks * 50L;
        AnimatablePlayer.resetTracking(player);
        long playId = NEXT_PLAY_ID.getAndIncrement();
        STATES.put(player, new State(-1, true, player, start, end, animationName, playId));
    }

    public static State current(UUID player) {
        State state = STATES.get(player);
        if (state == null) {
            return null;
        }
        if (System.currentTimeMillis() > state.endMs()) {
            // The two-argument remove deletes only this exact state, so a newer state stored for
            // the player in the meantime survives.
            STATES.remove(player, state);
            return null;
        }
        return state;
    }

    public static boolean isPlaying(UUID player, int action) {
        State state = current(player);
        return state != null && state.action() == action;
    }

    public static void cleanup() {
        long now = System.currentTimeMillis();
        STATES.entrySet().removeIf(e -> now > e.getValue().endMs());
    }

    @Environment(EnvType.CLIENT)
    public record State(int action, boolean actor, UUID partner, long startMs, long endMs, String animationName,
                        long playId) {
        public State(int action, boolean actor, UUID partner, long startMs, long endMs) {
            this(action, actor, partner, startMs, endMs, null, NEXT_PLAY_ID.getAndIncrement());
        }
    }
}
