/*
 * Carries a single name string as a payload identified by friendship:single_partner; CODEC sends
 * it through write and rebuilds it through the buffer constructor.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SinglePartnerPayload(String name) implements class_8710 {
	public static final class_8710.class_9154<SinglePartnerPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "single_partner"));
	/**
	 * The two lambdas must stay symmetric: write puts exactly one string, which the constructor
	 * reads back.
	 */
	public static final class_9139<class_9129, SinglePartnerPayload> CODEC = class_9139.method_56438((payload, buf) -> payload.write(buf), buf -> new SinglePartnerPayload(buf));

	public SinglePartnerPayload(class_9129 buf) {
		this(buf.method_19772());
	}

	public void write(class_9129 buf) {
		buf.method_10814(this.name);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

}
