/*
 * Builds a request that pairs a target string with an action code. The CODEC joins write and the
 * buffer constructor, and both handle target first and action second, so changing the order on one
 * side only would misread every request.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S：玩家动作请求
 * action: 0 = 交互, 1 = 恶作剧, 2 = 放置携带方块, 3 = 续期火花
 */
public record PlayerActionRequest(String target, int action) implements class_8710 {
    /**
     * The record accepts any int for action. These constants name the four codes a handler can
     * compare against.
     */
    public static final int ACTION_INTERACT = 0;
    public static final int ACTION_PRANK = 1;
    public static final int ACTION_PLACE_CARRY = 2;
    public static final int ACTION_RENEW_SPARK = 3;
    public static final class_8710.class_9154<PlayerActionRequest> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "player_action_request"));
    public static final class_9139<class_9129, PlayerActionRequest> CODEC = class_9139.method_56438(
            PlayerActionRequest::write, PlayerActionRequest::new);

    public PlayerActionRequest(class_9129 buf) {
        this(buf.method_19772(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10814(target);
        buf.method_10804(action);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
