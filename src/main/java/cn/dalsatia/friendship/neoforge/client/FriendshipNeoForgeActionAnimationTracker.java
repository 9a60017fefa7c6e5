/*
 * Client-side record of the action animation each player is currently playing, kept by player
 * UUID. Each start method turns a tick duration into an end time in milliseconds and gives the
 * session a new id from a shared counter. current() drops an expired session when it is read, and
 * cleanup() sweeps out every expired one. A paired action records a session for both players with
 * the same id, while named and single actions record one.
 */
package cn.dalsatia.friendship.neoforge.client;

import cn.dalsatia.friendship.neoforge.client.animation.AnimatablePlayer;
import cn.dalsatia.friendship.neoforge.network.NeoForgeActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeNamedActionAnimationPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class FriendshipNeoForgeActionAnimationTracker {
    // 按玩家记录当前的动作播放会话
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    /**
     * Starts at 1. Every session takes the next value, including those built with the short State
     * constructor.
     */
    private static final AtomicLong NEXT_PLAY_ID = new AtomicLong(1L);

    private FriendshipNeoForgeActionAnimationTracker() {
    }

    public static void start(NeoForgeActionAnimationPayload payload) {
        // 为双方都记录同一次动作的会话，共用同一个 playId
        final long now = System.currentTimeMillis();
        // 50 ms per tick. For example, 40 ticks ends 2000 ms after now. The long cast keeps large
        // tick counts from overflowing int.
        final long end = now + (long) payload.durationTicks() * 50L;
        final long playId = NEXT_PLAY_ID.getAndIncrement();
        STATES.put(payload.actor(), new State(payload.action(), true, payload.target(), now, end, null, playId));
        // If actor and target are the same player, this entry overwrites the actor's one.
        STATES.put(payload.target(), new State(payload.action(), false, payload.actor(), now, end, null, playId));
    }

    public static void start(NeoForgeNamedActionAnimationPayload payload) {
        // 命名动画只记录播放者本人的会话
        final long now = System.currentTimeMillis();
        final long end = now + (long) payload.durationTicks() * 50L;
        AnimatablePlayer.resetTracking(payload.player());
        final long playId = NEXT_PLAY_ID.getAndIncrement();
        // Action -1 marks a named animation, and the partner is the player.
        STATES.put(payload.player(), new State(-1, true, payload.player(), now, end, payload.animationName(), playId));
    }

    public static void startSingle(UUID player, int action, int durationTicks) {
        // 单人动作只记录当前玩家的播放会话
        final long now = System.currentTimeMillis();
        final long end = now + (long) durationTicks * 50L;
        final long playId = NEXT_PLAY_ID.getAndIncrement();
        // The partner is the player itself.
        STATES.put(player, new State(action, true, player, now, end, null, playId));
    }

    public static State current(UUID player) {
        // 返回当前仍在播放的动作会话，过期即自动清理
        final State state = STATES.get(player);
        if (state == null) return null;
        // The comparison is strict, so a session still counts as playing at exactly endMs.
        if (System.currentTimeMillis() > state.endMs()) {
            // The two-argument remove deletes only this exact session, so one started by another
            // thread in the meantime stays.
            STATES.remove(player, state);
            return null;
        }
        return state;
    }

    public static boolean isPlaying(UUID player, int action) {
        // 查询当前动作是否匹配
        final State state = current(player);
        // Named sessions store action -1, so they match only a query for -1.
        return state != null && state.action() == action;
    }

    // 清理过期会话，避免状态表持续增长
    public static void cleanup() {
        final long now = System.currentTimeMillis();
        // Uses the same strict expiry test as current().
        STATES.entrySet().removeIf(e -> now > e.getValue().endMs());
    }

    // actor 标识玩家在动作中的角色（发起方 vs 接收方）
    // animationName 非空时为“命名全动画”动作
    public record State(int action, boolean actor, UUID partner, long startMs, long endMs, String animationName,
                        long playId) {
        /**
         * Short form with no animation name and a new play id.
         */
        public State(int action, boolean actor, UUID partner, long startMs, long endMs) {
            this(action, actor, partner, startMs, endMs, null, NEXT_PLAY_ID.getAndIncrement());
        }
    }
}
