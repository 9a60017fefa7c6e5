/*
 * Carries one inGroup flag under the id friendship:voice_group_status. write emits the boolean,
 * the buffer constructor reads it back, and the CODEC pairs the two.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record VoiceGroupStatusPayload(boolean inGroup) implements class_8710 {
    public static final class_8710.class_9154<VoiceGroupStatusPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "voice_group_status"));
    public static final class_9139<class_9129, VoiceGroupStatusPayload> CODEC = class_9139.method_56438(
            VoiceGroupStatusPayload::write,
            VoiceGroupStatusPayload::new
    );

    public VoiceGroupStatusPayload(class_9129 buf) {
        this(buf.readBoolean());
    }

    public void write(class_9129 buf) {
        buf.method_52964(inGroup);
    }

    /**
     * Returns the shared static ID instance, which is the same for every status payload, whether
     * the flag is true or false.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
