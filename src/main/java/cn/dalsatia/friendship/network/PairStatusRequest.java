/*
 * Carries one target string from client to server, as NetworkRegistry registers it. write sends
 * the string, the buffer constructor reads it back, and CODEC joins both under the pair_status_req
 * ID.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PairStatusRequest(String target) implements class_8710 {
	public static final class_8710.class_9154<PairStatusRequest> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "pair_status_req"));
	public static final class_9139<class_9129, PairStatusRequest> CODEC = class_9139.method_56438(PairStatusRequest::write, PairStatusRequest::new);

	public PairStatusRequest(class_9129 buf) {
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
