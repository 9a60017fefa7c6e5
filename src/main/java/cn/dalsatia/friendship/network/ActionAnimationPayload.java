/*
 * Carries two UUIDs (actor and target), an action code and a duration in ticks as one payload.
 * write puts the four fields into the buffer, the buffer constructor reads them back in the same
 * order, and CODEC pairs the two under the ID key.
 */
package cn.dalsatia.friendship.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ActionAnimationPayload(UUID actor, UUID target, int action, int durationTicks) implements class_8710 {
	/**
	 * These name action codes 0 and 2. The action field is sent as a plain int and is not checked
	 * against them.
	 */
	public static final int ANIM_HEADPAT = 0;
	public static final int ANIM_KICK = 2;

	public static final class_8710.class_9154<ActionAnimationPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "action_animation"));
	public static final class_9139<class_9129, ActionAnimationPayload> CODEC = class_9139.method_56438(ActionAnimationPayload::write, ActionAnimationPayload::new);

	public ActionAnimationPayload(class_9129 buf) {
		// Java evaluates these arguments left to right, so the first UUID read becomes actor and
		// the second target, matching the order write uses.
		this(buf.method_10790(), buf.method_10790(), buf.method_10816(), buf.method_10816());
	}

	public void write(class_9129 buf) {
		buf.method_10797(this.actor);
		buf.method_10797(this.target);
		buf.method_10804(this.action);
		buf.method_10804(this.durationTicks);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
