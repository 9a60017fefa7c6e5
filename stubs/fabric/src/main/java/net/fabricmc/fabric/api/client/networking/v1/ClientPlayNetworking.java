// Stand-in for Fabric API's ClientPlayNetworking, not the real library: the local client's payload receivers, and sending to the server.
// send() goes through PayloadRouter (the payload's C2S codec, then the server receivers, as the local player); the router hands
// each server->client payload for the local player, decoded through its S2C codec, to receive().
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.PayloadRouter;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    static {
        // Payloads the server sends to the local client's player reach the receivers here.
        PayloadRouter.addClientSink((player, payload) -> {
            class_746 local = class_310.method_1551().field_1724;
            if (local != null && local.method_5667().equals(player.method_5667())) receive(payload);
        });
    }

    private ClientPlayNetworking() {
    }

    /** False (and nothing changes) when the type already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type.comp_2242())) return false;
        RECEIVERS.put(type.comp_2242(), handler);
        return true;
    }

    /** The payload ids that have a client receiver. */
    public static Set<class_2960> getGlobalReceivers() {
        return Collections.unmodifiableSet(RECEIVERS.keySet());
    }

    /** Sends a payload from the local player to the server; fails when the client is in no world. */
    public static void send(class_8710 payload) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
        PayloadRouter.toServer(player.method_5667(), payload);
    }

    /** The sender the JOIN event hands out: it sends to the server like send(). */
    public static PacketSender getSender() {
        return ClientPlayNetworking::send;
    }

    /** Called by PayloadRouter with a decoded server->client payload; false when no receiver is registered for its type. */
    @SuppressWarnings("unchecked")
    public static boolean receive(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler == null) return false;
        class_310 client = class_310.method_1551();
        handler.receive(payload, new Context() {
            public class_310 client() {
                return client;
            }

            public class_746 player() {
                return client.field_1724;
            }

            public PacketSender responseSender() {
                return getSender();
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
