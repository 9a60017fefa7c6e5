/*
 * A field-free payload whose arrival alone is the signal: write emits nothing and the buffer
 * constructor reads nothing. NetworkRegistry registers it for server-to-client sending.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenSettingsPayload() implements class_8710 {
	public static final class_8710.class_9154<OpenSettingsPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "open_settings"));
	public static final class_9139<class_9129, OpenSettingsPayload> CODEC = class_9139.method_56438(OpenSettingsPayload::write, OpenSettingsPayload::new);

	public OpenSettingsPayload(class_9129 buf) {
		// No bytes are consumed, matching the empty write.
		this();
	}

	public void write(class_9129 buf) {
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
