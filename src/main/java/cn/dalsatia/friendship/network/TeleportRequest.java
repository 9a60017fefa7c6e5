/*
 * Carries only a target string under the id friendship:teleport_req. write encodes it, the buffer
 * constructor decodes it, and the CODEC pairs the two.
 */
package cn.dalsatia.friendship.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TeleportRequest(String target) implements class_8710 {
    public static final class_8710.class_9154<TeleportRequest> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "teleport_req"));
    public static final class_9139<class_9129, TeleportRequest> CODEC = class_9139.method_56438(
            TeleportRequest::write,
            TeleportRequest::new
    );

    /**
     * The no-argument form fills target with an empty string, so a request can be built without
     * naming anyone. It is encoded like any other target.
     */
    public TeleportRequest() {
        this("");
    }

    public TeleportRequest(class_9129 buf) {
        this(buf.method_19772());
    }

    public void write(class_9129 buf) {
        buf.method_10814(target);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
