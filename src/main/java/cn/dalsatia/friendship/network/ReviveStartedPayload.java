/*
 * Carries the number of seconds for a revive that has started. write and the buffer constructor
 * each handle that single int, and the CODEC binds them together under the id
 * friendship:revive_started.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C：复活开始，携带持续秒数。
 */
public record ReviveStartedPayload(int seconds) implements class_8710 {
    public static final class_8710.class_9154<ReviveStartedPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "revive_started"));
    public static final class_9139<class_9129, ReviveStartedPayload> CODEC = class_9139.method_56438(
            ReviveStartedPayload::write,
            ReviveStartedPayload::new
    );

    public ReviveStartedPayload(class_9129 buf) {
        this(buf.method_10816());
    }

    /**
     * Any int passes through unchanged, including zero or a negative number, because the record
     * does not check the range.
     */
    public void write(class_9129 buf) {
        buf.method_10804(seconds);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
