/*
 * Carries a message key, a tone code, a duration in ticks and a list of string arguments. write
 * caps the argument list at 8 entries and passes 128 to each string call, and the buffer
 * constructor reads the same layout back through readKey and readArgs.
 */
package cn.dalsatia.friendship.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HudMessagePayload(String key, int tone, int durationTicks, List<String> args) implements class_8710 {
	/**
	 * Tone codes run from 0 to 9. The tone field is sent as a plain int and is not checked against
	 * this set.
	 */
	public static final int TONE_INFO = 0;
	public static final int TONE_SUCCESS = 1;
	public static final int TONE_WARN = 2;
	public static final int TONE_ERROR = 3;
	public static final int TONE_TELEPORT = 4;
	public static final int TONE_LINK = 5;
	public static final int TONE_SPARK = 6;
	public static final int TONE_TUTORIAL = 7;
	public static final int TONE_FRIEND_REQUEST = 8;
	public static final int TONE_VOICE = 9;

	public static final class_8710.class_9154<HudMessagePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "hud_message"));
	public static final class_9139<class_9129, HudMessagePayload> CODEC = class_9139.method_56438(HudMessagePayload::write, HudMessagePayload::new);

	public HudMessagePayload(class_9129 buf) {
		this(readKey(buf), buf.method_10816(), buf.method_10816(), readArgs(buf));
	}

	private static String readKey(class_9129 buf) {
		return buf.method_10800(128);
	}

	private static List<String> readArgs(class_9129 buf) {
		int size = buf.method_10816();
		// Only the initial capacity is capped at 8. The loop still reads exactly size strings.
		List<String> args = new ArrayList<>(Math.min(size, 8));
		for (int i = 0; i < size; i++) {
			args.add(buf.method_10800(128));
		}
		return args;
	}

	public void write(class_9129 buf) {
		buf.method_10788(this.key, 128);
		buf.method_10804(this.tone);
		buf.method_10804(this.durationTicks);
		// at most 8 arguments are sent
		buf.method_10804(Math.min(this.args.size(), 8));
		// The i < 8 bound keeps the strings in step with the count above. With 10 args, 8 is
		// written and only indices 0 to 7 follow.
		for (int i = 0; i < this.args.size() && i < 8; i++) {
			buf.method_10788(this.args.get(i), 128);
		}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
