/*
 * Defines a payload that carries one snapshot of control input: twelve flags for movement keys and
 * button states plus a yaw and a pitch, registered under the id friendship:link_control. Attack
 * and use each have three separate flags (pressed, held and released), so a single packet can
 * report a press edge, a held button and a release edge independently. The codec writes the twelve
 * flags as one byte each and then two 4-byte floats, a fixed 20 bytes per packet.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The order of these components is the wire order. Adding or moving one shifts every later field,
 * so the positional reads in decode must change with it.
 */
public record NeoForgeLinkControlPayload(
        boolean forward,
        boolean back,
        boolean left,
        boolean right,
        boolean jump,
        boolean sneak,
        boolean attackPressed,
        boolean attackHeld,
        boolean attackReleased,
        boolean usePressed,
        boolean useHeld,
        boolean useReleased,
        float yaw,
        float pitch
) implements CustomPacketPayload {
    public static final Type<NeoForgeLinkControlPayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "link_control")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeLinkControlPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @Nonnull NeoForgeLinkControlPayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // The constructor arguments here are positional: the nth boolean read fills
                    // the nth component, from forward down to useReleased, and then come yaw and
                    // pitch.
                    return new NeoForgeLinkControlPayload(
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readFloat(),
                            buf.readFloat()
                    );
                }

                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeLinkControlPayload payload) {
                    // These writes must stay in exactly the component order that decode relies on,
                    // since nothing on the wire labels the fields.
                    buf.writeBoolean(payload.forward());
                    buf.writeBoolean(payload.back());
                    buf.writeBoolean(payload.left());
                    buf.writeBoolean(payload.right());
                    buf.writeBoolean(payload.jump());
                    buf.writeBoolean(payload.sneak());
                    buf.writeBoolean(payload.attackPressed());
                    buf.writeBoolean(payload.attackHeld());
                    buf.writeBoolean(payload.attackReleased());
                    buf.writeBoolean(payload.usePressed());
                    buf.writeBoolean(payload.useHeld());
                    buf.writeBoolean(payload.useReleased());
                    // The floats are written as 4-byte big-endian values, so yaw and pitch arrive
                    // with full float precision.
                    buf.writeFloat(payload.yaw());
                    buf.writeFloat(payload.pitch());
                }
            };

    @Override
    public @Nonnull Type<NeoForgeLinkControlPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
