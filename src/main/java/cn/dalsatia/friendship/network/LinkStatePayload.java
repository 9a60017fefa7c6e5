/*
 * Carries a controller UUID, a target UUID and an active flag. write and the buffer constructor
 * handle them in that order, and CODEC joins the two under the ID key.
 */
package cn.dalsatia.friendship.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record LinkStatePayload(UUID controller, UUID target, boolean active) implements class_8710 {
	public static final class_8710.class_9154<LinkStatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "link_state"));
	public static final class_9139<class_9129, LinkStatePayload> CODEC = class_9139.method_56438(LinkStatePayload::write, LinkStatePayload::new);

	public LinkStatePayload(class_9129 buf) {
		// Left-to-right argument evaluation makes the first UUID read controller and the second
		// target.
		this(buf.method_10790(), buf.method_10790(), buf.readBoolean());
	}

	public void write(class_9129 buf) {
		buf.method_10797(this.controller);
		buf.method_10797(this.target);
		buf.method_52964(this.active);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
