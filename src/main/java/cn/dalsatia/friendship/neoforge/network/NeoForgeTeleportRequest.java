/*
 * Carries one target string in a custom payload with ID friendship:teleport_req, encoded through
 * the buffer's own readUtf and writeUtf methods instead of ByteBufCodecs. A no-argument
 * constructor builds the payload with an empty target.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeTeleportRequest(String target) implements CustomPacketPayload {
    public static final Type<NeoForgeTeleportRequest> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "teleport_req")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeTeleportRequest> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, NeoForgeTeleportRequest>() {
                @Override
                @Nonnull
                public NeoForgeTeleportRequest decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // readUtf without an argument applies the buffer's default maximum of 32767
                    // characters and fails on longer input.
                    return new NeoForgeTeleportRequest(buf.readUtf());
                }
                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeTeleportRequest payload) {
                    buf.writeUtf(payload.target());
                }
            };

    /**
     * An empty target encodes as a single zero length byte and decodes back to an equal record.
     */
    public NeoForgeTeleportRequest() {
        this("");
    }

    @Override
    @Nonnull
    public Type<NeoForgeTeleportRequest> type() {
        return Objects.requireNonNull(TYPE);
    }
}
