// Stand-in only (no such NeoForge class): the network between the one server and its clients, for the host and tests.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * How payloads move:
 * <ul>
 * <li>PayloadRegistrar.playToServer / playToClient put a {@link Registration} here (one per payload id and direction).</li>
 * <li>Server to client: {@code PacketDistributor.sendToPlayer(player, payload)} encodes the payload through its
 *     registered StreamCodec into a RegistryFriendlyByteBuf over a netty heap buffer, decodes a copy, appends
 *     (player, copy) to {@link #deliveries()}, then hands it to the client hook if one is set. The client side sets
 *     the hook with {@link #setClientHook}; to run the mod's client handler it calls
 *     {@code registration.handle(copy, context)} with a context whose player() is its local player.</li>
 * <li>Client to server: {@code PacketDistributor.sendToServer(payload)} sends as {@link #getLocalPlayer()} (set by the
 *     host: the server-side player of the one local client); {@link #sendFromClient} injects what a remote client
 *     would send. The copy goes to the playToServer handler with a context whose player() is the sender.</li>
 * </ul>
 * A payload not registered for the direction it travels throws IllegalStateException.
 */
public final class PayloadRouter {
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new LinkedHashMap<>();
    private static final List<Delivery> DELIVERIES = new ArrayList<>();
    private static ClientHook clientHook;
    private static ServerPlayer localPlayer;

    private PayloadRouter() {
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, String version) {
        /** Encodes value into a fresh buffer and decodes it back: what the other side receives. */
        public T roundTrip(CustomPacketPayload value) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, cast(value));
            T copy = codec.decode(buf);
            if (buf.readableBytes() != 0) {
                throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + type.id());
            }
            return copy;
        }

        @SuppressWarnings("unchecked")
        private T cast(CustomPacketPayload value) { return (T) value; }

        /** Runs the mod's handler for an already decoded payload. */
        public void handle(CustomPacketPayload decoded, IPayloadContext context) {
            handler.handle(cast(decoded), context);
        }
    }

    /** A payload (decoded copy) that reached a player's client. */
    public record Delivery(ServerPlayer to, CustomPacketPayload payload) {
    }

    /** The client side's receiver of server-to-client payloads. */
    @FunctionalInterface
    public interface ClientHook {
        void receive(ServerPlayer to, CustomPacketPayload decoded, Registration<?> registration);
    }

    public static void register(Registration<?> r) {
        Map<ResourceLocation, Registration<?>> map = r.toServer() ? TO_SERVER : TO_CLIENT;
        if (map.containsKey(r.type().id())) throw new IllegalStateException("Payload " + r.type().id() + " registered twice");
        map.put(r.type().id(), r);
    }

    /** Forgets every registration and delivery (a fresh game). */
    public static void reset() {
        TO_SERVER.clear();
        TO_CLIENT.clear();
        DELIVERIES.clear();
    }

    public static Map<ResourceLocation, Registration<?>> toServer() { return TO_SERVER; }
    public static Map<ResourceLocation, Registration<?>> toClient() { return TO_CLIENT; }
    public static List<Delivery> deliveries() { return DELIVERIES; }
    public static void setClientHook(ClientHook hook) { clientHook = hook; }
    public static ServerPlayer getLocalPlayer() { return localPlayer; }
    public static void setLocalPlayer(ServerPlayer player) { localPlayer = player; }

    private static Registration<?> find(Map<ResourceLocation, Registration<?>> map, CustomPacketPayload payload) {
        Registration<?> r = map.get(payload.type().id());
        if (r == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for "
                    + (map == TO_SERVER ? "client to server" : "server to client"));
        }
        return r;
    }

    public static void sendToClient(ServerPlayer to, CustomPacketPayload payload) {
        Registration<?> r = find(TO_CLIENT, payload);
        CustomPacketPayload copy = r.roundTrip(payload);
        DELIVERIES.add(new Delivery(to, copy));
        if (clientHook != null) clientHook.receive(to, copy, r);
    }

    public static void sendFromClient(ServerPlayer from, CustomPacketPayload payload) {
        Registration<?> r = find(TO_SERVER, payload);
        CustomPacketPayload copy = r.roundTrip(payload);
        r.handle(copy, () -> from);
    }

    /** Convenience for client hooks: a context whose player() is the given (client-side) player. */
    public static IPayloadContext contextFor(Player player) {
        return () -> player;
    }
}
