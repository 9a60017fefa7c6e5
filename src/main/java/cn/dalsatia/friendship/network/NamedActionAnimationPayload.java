/*
 * Carries a player UUID, an animation name and a duration in ticks. write sends them in that
 * order, and the buffer constructor reads them back the same way.
 */
package cn.dalsatia.friendship.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record NamedActionAnimationPayload(UUID player, String animationName, int durationTicks) implements class_8710 {
	public static final class_8710.class_9154<NamedActionAnimationPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "named_action_animation"));
	public static final class_9139<class_9129, NamedActionAnimationPayload> CODEC = class_9139.method_56438(NamedActionAnimationPayload::write, NamedActionAnimationPayload::new);

	public NamedActionAnimationPayload(class_9129 buf) {
		// Reading the name passes 256 to the string call. The UUID comes first and the int last,
		// as in write.
		this(buf.method_10790(), buf.method_10800(256), buf.method_10816());
	}

	public void write(class_9129 buf) {
		buf.method_10797(this.player);
		buf.method_10814(this.animationName);
		buf.method_10804(this.durationTicks);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
