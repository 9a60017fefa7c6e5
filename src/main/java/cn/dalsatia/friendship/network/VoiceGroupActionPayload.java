/*
 * Carries a target string under the id friendship:voice_group_action. write emits the string, the
 * buffer constructor reads it back, and the CODEC joins the two.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record VoiceGroupActionPayload(String target) implements class_8710 {
    public static final class_8710.class_9154<VoiceGroupActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "voice_group_action"));
    public static final class_9139<class_9129, VoiceGroupActionPayload> CODEC = class_9139.method_56438(
            VoiceGroupActionPayload::write,
            VoiceGroupActionPayload::new
    );

    /**
     * The string is the whole payload, so decoding relies on the buffer holding exactly what write
     * produced.
     */
    public VoiceGroupActionPayload(class_9129 buf) {
        this(buf.method_19772());
    }

    public void write(class_9129 buf) {
        buf.method_10814(target);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
