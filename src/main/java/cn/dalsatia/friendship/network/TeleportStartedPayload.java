/*
 * Announces that a teleport is starting and holds one seconds value. write emits it, the buffer
 * constructor reads it back, and CODEC joins the two under the id friendship:teleport_started.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C：开始传送提示（秒数）。
 */
public record TeleportStartedPayload(int seconds) implements class_8710 {
    public static final class_8710.class_9154<TeleportStartedPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "teleport_started"));
    public static final class_9139<class_9129, TeleportStartedPayload> CODEC = class_9139.method_56438(
            TeleportStartedPayload::write,
            TeleportStartedPayload::new
    );

    public TeleportStartedPayload(class_9129 buf) {
        this(buf.method_10816());
    }

    /**
     * This is the only field, so any change to how it is written needs the matching change in the
     * buffer constructor above.
     */
    public void write(class_9129 buf) {
        buf.method_10804(seconds);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
