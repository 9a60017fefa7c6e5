/*
 * Sends a carrier UUID, a passenger UUID and a carrying flag as one payload. write and the buffer
 * constructor handle the fields in the same order, and CODEC joins the two under the ID key.
 */
package cn.dalsatia.friendship.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CarryStatePayload(UUID carrier, UUID passenger, boolean carrying) implements class_8710 {
	public static final class_8710.class_9154<CarryStatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "carry_state"));
	public static final class_9139<class_9129, CarryStatePayload> CODEC = class_9139.method_56438(CarryStatePayload::write, CarryStatePayload::new);

	public CarryStatePayload(class_9129 buf) {
		// Arguments are evaluated left to right, so the first UUID read becomes carrier and the
		// second passenger, as write lays them out.
		this(buf.method_10790(), buf.method_10790(), buf.readBoolean());
	}

	public void write(class_9129 buf) {
		buf.method_10797(this.carrier);
		buf.method_10797(this.passenger);
		buf.method_52964(this.carrying);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
