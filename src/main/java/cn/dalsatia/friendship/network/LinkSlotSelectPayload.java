/*
 * Carries a single slot number. write and the buffer constructor move one int, and CODEC joins
 * them under the ID key.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record LinkSlotSelectPayload(int slot) implements class_8710 {
	public static final class_8710.class_9154<LinkSlotSelectPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "link_slot_select"));
	public static final class_9139<class_9129, LinkSlotSelectPayload> CODEC = class_9139.method_56438(LinkSlotSelectPayload::write, LinkSlotSelectPayload::new);

	public LinkSlotSelectPayload(class_9129 buf) {
		this(buf.readInt());
	}

	/**
	 * Private access is enough because CODEC refers to this method from inside the record. It must
	 * stay paired with the int read in the constructor.
	 */
	private void write(class_9129 buf) {
		buf.method_53002(this.slot);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
