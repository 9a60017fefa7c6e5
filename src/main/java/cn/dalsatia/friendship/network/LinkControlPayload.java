/*
 * Carries one snapshot of movement keys, attack and use button states (pressed, held, released)
 * and a yaw and pitch angle. write emits twelve booleans and then two floats in declaration order,
 * and the buffer constructor reads them back in that exact sequence.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record LinkControlPayload(
	boolean forward,
	boolean back,
	boolean left,
	boolean right,
	boolean jump,
	boolean sneak,
	boolean attackPressed,
	boolean attackHeld,
	boolean attackReleased,
	boolean usePressed,
	boolean useHeld,
	boolean useReleased,
	float yaw,
	float pitch
) implements class_8710 {
	public static final class_8710.class_9154<LinkControlPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "link_control"));
	public static final class_9139<class_9129, LinkControlPayload> CODEC = class_9139.method_56438(LinkControlPayload::write, LinkControlPayload::new);

	public LinkControlPayload(class_9129 buf) {
		// Each boolean is positional with no tag, so the order here must match write field for
		// field. Swapping two lines would silently swap those flags, for example jump and sneak.
		this(
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readFloat(),
			buf.readFloat()
		);
	}

	public void write(class_9129 buf) {
		buf.method_52964(this.forward);
		buf.method_52964(this.back);
		buf.method_52964(this.left);
		buf.method_52964(this.right);
		buf.method_52964(this.jump);
		buf.method_52964(this.sneak);
		buf.method_52964(this.attackPressed);
		buf.method_52964(this.attackHeld);
		buf.method_52964(this.attackReleased);
		buf.method_52964(this.usePressed);
		buf.method_52964(this.useHeld);
		buf.method_52964(this.useReleased);
		// The two floats follow all twelve flags, and yaw precedes pitch on both sides.
		buf.method_52941(this.yaw);
		buf.method_52941(this.pitch);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
