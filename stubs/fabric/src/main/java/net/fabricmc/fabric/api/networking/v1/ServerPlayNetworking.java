// Stand-in for Fabric API's ServerPlayNetworking, not the real library: see PayloadRouter for how payloads travel.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadRouter;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** The payload type must already be registered with PayloadTypeRegistry.playC2S(). */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return PayloadRouter.registerServerReceiver(id.comp_2242(), handler);
    }

    public static void send(class_3222 player, class_8710 payload) {
        PayloadRouter.toClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }
}
