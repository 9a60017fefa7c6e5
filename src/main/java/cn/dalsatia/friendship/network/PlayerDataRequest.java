/*
 * Asks for player data without sending any fields. Both codec lambdas and write touch no bytes, so
 * the packet is identified only by its ID, and any two instances are equal.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S：客户端向服务端请求玩家数据
 */
public record PlayerDataRequest() implements class_8710 {
    public static final class_8710.class_9154<PlayerDataRequest> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "player_data_req"));
    public static final class_9139<class_9129, PlayerDataRequest> CODEC = class_9139.method_56438(
            (value, buf) -> {},
            buf -> new PlayerDataRequest()
    );

    /**
     * Ignores buf because write emits nothing. CODEC builds instances with its own lambda rather
     * than calling this constructor.
     */
    public PlayerDataRequest(class_9129 buf) {
        this();
    }

    public void write(class_9129 buf) {}

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
