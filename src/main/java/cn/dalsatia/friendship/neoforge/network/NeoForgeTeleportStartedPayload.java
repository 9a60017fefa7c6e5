/*
 * Sends one integer, seconds, as a custom payload with ID friendship:teleport_started, using the
 * same one-VarInt layout as the revive payload.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeTeleportStartedPayload(int seconds) implements CustomPacketPayload {
    /**
     * The path teleport_started must match the ID used on both ends.
     */
    public static final Type<NeoForgeTeleportStartedPayload> TYPE = new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "teleport_started")));
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeTeleportStartedPayload> STREAM_CODEC = new StreamCodec<>() {
        @Nonnull
        @Override
        public NeoForgeTeleportStartedPayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
            // Decode reads exactly one VarInt; nothing follows it in the body.
            return new NeoForgeTeleportStartedPayload(ByteBufCodecs.VAR_INT.decode(buf));
        }

        @Override
        public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeTeleportStartedPayload payload) {
            // Example: 10 seconds encodes as a single byte, while 1000 needs two, since each
            // VarInt byte carries seven bits of the value.
            ByteBufCodecs.VAR_INT.encode(buf, payload.seconds());
        }
    };

    @Nonnull
    @Override
    public Type<NeoForgeTeleportStartedPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
