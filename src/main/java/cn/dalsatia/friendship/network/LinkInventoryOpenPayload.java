/*
 * A payload with no fields: write emits nothing and the buffer constructor reads nothing, so
 * receiving its ID is the whole message.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record LinkInventoryOpenPayload() implements class_8710 {
	public static final class_8710.class_9154<LinkInventoryOpenPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "link_inventory_open"));
	public static final class_9139<class_9129, LinkInventoryOpenPayload> CODEC = class_9139.method_56438(LinkInventoryOpenPayload::write, LinkInventoryOpenPayload::new);

	public LinkInventoryOpenPayload(class_9129 buf) {
		// Nothing is consumed from buf, matching the empty write.
		this();
	}

	public void write(class_9129 buf) {
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
