/*
 * Describes a timed action for one player, identified by UUID, as a custom payload with ID
 * friendship:single_action_animation. The codec writes the UUID as two raw longs, then action and
 * durationTicks as VarInts, and decode reads them in that exact order. With small values such as
 * action 2 and duration 40, the body takes 16 + 1 + 1 = 18 bytes.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeSingleActionAnimationPayload(UUID player, int action, int durationTicks)
        implements CustomPacketPayload {

    public static final Type<NeoForgeSingleActionAnimationPayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "single_action_animation")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeSingleActionAnimationPayload> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, NeoForgeSingleActionAnimationPayload>() {

                @Override
                @Nonnull
                public NeoForgeSingleActionAnimationPayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // Constructor arguments are evaluated left to right, which keeps reads in
                    // write order: UUID first, then action, then durationTicks.
                    return new NeoForgeSingleActionAnimationPayload(
                            buf.readUUID(),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf)
                    );
                }

                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeSingleActionAnimationPayload payload) {
                    // A null player throws NullPointerException here before any bytes are written
                    // for this payload.
                    buf.writeUUID(Objects.requireNonNull(payload.player()));
                    ByteBufCodecs.VAR_INT.encode(buf, payload.action());
                    ByteBufCodecs.VAR_INT.encode(buf, payload.durationTicks());
                }
            };

    @Override
    @Nonnull
    public Type<NeoForgeSingleActionAnimationPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
