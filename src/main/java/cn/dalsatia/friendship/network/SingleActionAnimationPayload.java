/*
 * Asks the receiver to play one animation. It names the player by UUID, gives an action id, and
 * gives a duration in ticks. write and the buffer constructor agree on that order.
 */
package cn.dalsatia.friendship.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C：单次播放的动作动画（玩家 + 动作id + 时长tick）。
 */
public record SingleActionAnimationPayload(UUID player, int action, int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<SingleActionAnimationPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("friendship", "single_action_animation"));
    public static final class_9139<class_9129, SingleActionAnimationPayload> CODEC = class_9139.method_56438(
            SingleActionAnimationPayload::write,
            SingleActionAnimationPayload::new
    );

    public SingleActionAnimationPayload(class_9129 buf) {
        // Both ints are read with the same method, so only their position separates action from
        // durationTicks. Swapping them in write would silently swap the two values on arrival, for
        // example an action of 2 lasting 40 ticks would arrive as action 40 lasting 2 ticks.
        this(buf.method_10790(), buf.method_10816(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10797(player);
        buf.method_10804(action);
        buf.method_10804(durationTicks);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
