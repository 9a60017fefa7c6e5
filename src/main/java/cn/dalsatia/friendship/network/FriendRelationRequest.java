/*
 * Carries a target string and an action code. ACTION_ADD, ACTION_BREAK and ACTION_CANCEL name
 * codes 0, 1 and 2, and write and the buffer constructor move the string first, then the int.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FriendRelationRequest(String target, int action) implements class_8710 {
	public static final int ACTION_ADD = 0;
	public static final int ACTION_BREAK = 1;
	public static final int ACTION_CANCEL = 2;

	public static final class_8710.class_9154<FriendRelationRequest> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "friend_relation"));
	public static final class_9139<class_9129, FriendRelationRequest> CODEC = class_9139.method_56438(FriendRelationRequest::write, FriendRelationRequest::new);

	public FriendRelationRequest(class_9129 buf) {
		// The int passes through unchanged, so nothing here checks that it lies between 0 and 2.
		// The string is read before the int, as write sends them.
		this(buf.method_19772(), buf.method_10816());
	}

	public void write(class_9129 buf) {
		buf.method_10814(this.target);
		buf.method_10804(this.action);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
