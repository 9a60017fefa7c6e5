// Stand-in glue for Fabric API networking, not the real library: moves custom payloads between the server and clients.
//
// Both directions really encode the payload with the codec registered for its id (PayloadTypeRegistry.playS2C() or
// playC2S()) into a netty-backed class_9129, decode it again, and insist every byte was read.
//  - Server to client: ServerPlayNetworking.send(player, payload) -> toClient(player, payload). The decoded copy is
//    appended to `delivered` (what a host prints) and handed to every registered ClientSink in order. The client
//    stand-ins (ClientPlayNetworking) add a sink that passes payloads for the local client's player to its receivers;
//    payloads for remote players only land in `delivered`.
//  - Client to server: toServer(player, payload), used by ClientPlayNetworking.send for the local client and by a host
//    injecting what a remote player's client would send. The decoded copy goes to the handler registered with
//    ServerPlayNetworking.registerGlobalReceiver for its id, with a context naming that player and its server.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class PayloadRouter {
    /** A payload that reached a player's client, after its trip through the codec. */
    public record Delivery(class_3222 player, class_8710 payload) {
    }

    /** Receives every server-to-client payload after decoding. */
    @FunctionalInterface
    public interface ClientSink {
        void deliver(class_3222 player, class_8710 payload);
    }

    public static final List<Delivery> delivered = new ArrayList<>();
    private static final List<ClientSink> sinks = new ArrayList<>();
    private static final Map<class_2960, ServerPlayNetworking.PlayPayloadHandler<?>> serverReceivers = new HashMap<>();

    private PayloadRouter() {
    }

    /** The running server, set by MinecraftServer.start(); used to find a player by UUID. */
    public static MinecraftServer server;

    public static void addClientSink(ClientSink sink) {
        sinks.add(sink);
    }

    /** Registers a server receiver; false if the id already has one. */
    public static boolean registerServerReceiver(class_2960 id, ServerPlayNetworking.PlayPayloadHandler<?> handler) {
        if (PayloadTypeRegistry.playC2S().codec(id) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + id + "\" for play C2S");
        }
        return serverReceivers.putIfAbsent(id, handler) == null;
    }

    public static void toClient(class_3222 player, class_8710 payload) {
        class_8710 copy = roundTrip(PayloadTypeRegistry.playS2C(), payload, "S2C");
        delivered.add(new Delivery(player, copy));
        for (ClientSink s : List.copyOf(sinks)) s.deliver(player, copy);
    }

    /** From the client of the player with this UUID (looked up on the running server; ignored if not online). */
    public static void toServer(java.util.UUID playerId, class_8710 payload) {
        class_3222 player = server == null ? null : server.method_3760().method_14602(playerId);
        if (player != null) toServer(player, payload);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void toServer(class_3222 player, class_8710 payload) {
        class_8710 copy = roundTrip(PayloadTypeRegistry.playC2S(), payload, "C2S");
        ServerPlayNetworking.PlayPayloadHandler handler = serverReceivers.get(copy.method_56479().comp_2242());
        if (handler == null) return;
        MinecraftServer server = player.method_5682();
        handler.receive(copy, new ServerPlayNetworking.Context() {
            public class_3222 player() {
                return player;
            }

            public MinecraftServer server() {
                return server;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static class_8710 roundTrip(PayloadTypeRegistry<class_9129> reg, class_8710 payload, String side) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<? super class_9129, class_8710> codec = (class_9139<? super class_9129, class_8710>) reg.codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered for play " + side);
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        class_8710 out = codec.decode(buf);
        if (buf.unwrap().isReadable()) {
            throw new IllegalStateException("Payload " + id + " left " + buf.unwrap().readableBytes() + " bytes unread");
        }
        return out;
    }
}
