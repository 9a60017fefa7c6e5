/*
 * Carries a snapshot of pair status for one target: a level and its name, a relation state, today
 * and cap values, the near, nodamage, teleport and reviveRecent flags, a teleport cooldown, a
 * total and a day count. write sends the thirteen fields in declaration order, and the buffer
 * constructor reads them back in that sequence.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PairStatusPayload(
	String target,
	int level,
	String levelName,
	int relationState,
	int today,
	int cap,
	boolean near,
	boolean nodamage,
	boolean teleport,
	int teleportCd,
	boolean reviveRecent,
	int total,
	int daysSince
) implements class_8710 {
	public static final class_8710.class_9154<PairStatusPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "pair_status"));
	public static final class_9139<class_9129, PairStatusPayload> CODEC = class_9139.method_56438(PairStatusPayload::write, PairStatusPayload::new);

	public PairStatusPayload(class_9129 buf) {
		// Strings, ints and booleans are interleaved with no tags, so each read here must match
		// the type and position of its write call. For example, the int read right after the three
		// flags is teleportCd, and the flag after it is reviveRecent.
		this(buf.method_19772(), buf.method_10816(), buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
			buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.method_10816(), buf.readBoolean(), buf.method_10816(), buf.method_10816());
	}

	public void write(class_9129 buf) {
		buf.method_10814(this.target);
		buf.method_10804(this.level);
		buf.method_10814(this.levelName);
		buf.method_10804(this.relationState);
		buf.method_10804(this.today);
		buf.method_10804(this.cap);
		buf.method_52964(this.near);
		buf.method_52964(this.nodamage);
		buf.method_52964(this.teleport);
		buf.method_10804(this.teleportCd);
		buf.method_52964(this.reviveRecent);
		buf.method_10804(this.total);
		buf.method_10804(this.daysSince);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
