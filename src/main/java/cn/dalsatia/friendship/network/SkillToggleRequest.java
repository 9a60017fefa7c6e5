/*
 * Asks to switch the skill named by code on or off. The CODEC pairs write, which emits the code
 * and then the flag, with the buffer constructor, which reads them back in that order.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S：技能开关请求
 */
public record SkillToggleRequest(String code, boolean on) implements class_8710 {
    public static final class_8710.class_9154<SkillToggleRequest> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "skill_toggle_req"));
    public static final class_9139<class_9129, SkillToggleRequest> CODEC = class_9139.method_56438(
            SkillToggleRequest::write,
            SkillToggleRequest::new
    );

    public SkillToggleRequest(class_9129 buf) {
        // The flag follows the string on the wire, so reading the boolean first would misalign the
        // stream.
        this(buf.method_19772(), buf.readBoolean());
    }

    public void write(class_9129 buf) {
        buf.method_10814(code);
        buf.method_52964(on);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
