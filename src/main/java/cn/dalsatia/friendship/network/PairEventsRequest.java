/*
 * Carries one target string, which write sends and the buffer constructor reads back. CODEC joins
 * the two under the pair_events_req ID, and NetworkRegistry registers it for client-to-server
 * sending.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PairEventsRequest(String target) implements class_8710 {
	public static final class_8710.class_9154<PairEventsRequest> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "pair_events_req"));
	public static final class_9139<class_9129, PairEventsRequest> CODEC = class_9139.method_56438(PairEventsRequest::write, PairEventsRequest::new);

	public PairEventsRequest(class_9129 buf) {
		this(buf.method_19772());
	}

	public void write(class_9129 buf) {
		buf.method_10814(this.target);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
