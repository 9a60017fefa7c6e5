/*
 * Carries a target string and two lists of (day, key) entries, items and then memories. write
 * sends the target, then each list as a count followed by day and key per entry. The buffer
 * constructor rebuilds both lists through readItems in the same order.
 */
package cn.dalsatia.friendship.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PairEventsPayload(String target, List<EventItem> items, List<EventItem> memories) implements class_8710 {
	public static final class_8710.class_9154<PairEventsPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "pair_events"));
	public static final class_9139<class_9129, PairEventsPayload> CODEC = class_9139.method_56438(PairEventsPayload::write, PairEventsPayload::new);

	public PairEventsPayload(class_9129 buf) {
		// readItems is called twice, left to right, so the first list read is items and the second
		// is memories.
		this(buf.method_19772(), readItems(buf), readItems(buf));
	}

	private static List<EventItem> readItems(class_9129 buf) {
		int n = buf.method_10816();
		// n comes from the count that write puts before the entries, so the list is sized exactly.
		// An n of 0 gives an empty list.
		List<EventItem> list = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			int day = buf.method_10816();
			String key = buf.method_19772();
			list.add(new EventItem(day, key));
		}
		return list;
	}

	public void write(class_9129 buf) {
		buf.method_10814(this.target);
		buf.method_10804(this.items.size());
		for (EventItem it : this.items) {
			buf.method_10804(it.day());
			buf.method_10814(it.key());
		}
		buf.method_10804(this.memories.size());
		for (EventItem it : this.memories) {
			buf.method_10804(it.day());
			buf.method_10814(it.key());
		}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public record EventItem(int day, String key) {}
}
