/*
 * Sends one key/value setting. write emits the key and then the value, and the buffer constructor
 * reads them back in the same order through the CODEC.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S：玩家设置请求
 */
public record PlayerSettingsRequest(String key, int value) implements class_8710 {
    public static final class_8710.class_9154<PlayerSettingsRequest> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "settings_req"));
    public static final class_9139<class_9129, PlayerSettingsRequest> CODEC = class_9139.method_56438(
            PlayerSettingsRequest::write,
            PlayerSettingsRequest::new
    );

    /**
     * Reading the int before the string would misalign the stream, so this order must always track
     * write.
     */
    public PlayerSettingsRequest(class_9129 buf) {
        this(buf.method_19772(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10814(key);
        buf.method_10804(value);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
