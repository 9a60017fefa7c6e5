/*
 * Carries an actor UUID, an action code and a hand number. write emits them in that order, the
 * buffer constructor reads them back the same way, and CODEC ties both to the ID key.
 */
package cn.dalsatia.friendship.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HandActionPayload(UUID actor, int action, int hand) implements class_8710 {
	/**
	 * These name action codes 0, 1 and 3. The action field is not checked against them, so any int
	 * round-trips.
	 */
	public static final int ACT_HEADPAT = 0;
	public static final int ACT_FEED = 1;
	public static final int ACT_KICK = 3;

	public static final class_8710.class_9154<HandActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "hand_action"));
	public static final class_9139<class_9129, HandActionPayload> CODEC = class_9139.method_56438(HandActionPayload::write, HandActionPayload::new);

	public HandActionPayload(class_9129 buf) {
		this(buf.method_10790(), buf.method_10816(), buf.method_10816());
	}

	public void write(class_9129 buf) {
		buf.method_10797(this.actor);
		buf.method_10804(this.action);
		buf.method_10804(this.hand);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
