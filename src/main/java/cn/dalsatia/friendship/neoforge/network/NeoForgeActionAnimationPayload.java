/*
 * Defines a payload with an actor UUID, a target UUID, an action code and a duration in ticks,
 * registered under the id friendship:action_animation. Its codec writes two UUIDs and then two
 * VarInts in a fixed order, and decode reads them back in that same order. Any change to the
 * fields must update encode and decode together, or the two sides will misread each other's bytes.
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

public record NeoForgeActionAnimationPayload(UUID actor, UUID target, int action, int durationTicks)
        implements CustomPacketPayload {
    public static final Type<NeoForgeActionAnimationPayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "action_animation")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeActionAnimationPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @Nonnull NeoForgeActionAnimationPayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // The argument order here must mirror encode: actor, target, action, duration.
                    return new NeoForgeActionAnimationPayload(
                            buf.readUUID(),
                            buf.readUUID(),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf)
                    );
                }

                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeActionAnimationPayload payload) {
                    // A null actor or target throws NullPointerException during encoding.
                    buf.writeUUID(Objects.requireNonNull(payload.actor()));
                    buf.writeUUID(Objects.requireNonNull(payload.target()));
                    // VarInt encoding keeps small non-negative numbers short; for example, a
                    // duration of 20 ticks takes one byte, while any negative value takes five.
                    ByteBufCodecs.VAR_INT.encode(buf, payload.action());
                    ByteBufCodecs.VAR_INT.encode(buf, payload.durationTicks());
                }
            };

    @Override
    public @Nonnull Type<NeoForgeActionAnimationPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
