/*
 * Defines a payload with no fields, registered under the id friendship:link_inventory_open. Its
 * arrival alone is the whole message. Encoding writes no bytes, and decoding builds a new empty
 * instance.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeLinkInventoryOpenPayload() implements CustomPacketPayload {
    public static final Type<NeoForgeLinkInventoryOpenPayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "link_inventory_open")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeLinkInventoryOpenPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @Nonnull NeoForgeLinkInventoryOpenPayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // Decode consumes no bytes and returns a fresh instance; all instances of a
                    // record with no components are equal to one another.
                    return new NeoForgeLinkInventoryOpenPayload();
                }

                // Encode is left empty because the payload type alone carries the meaning, so the
                // packet body is zero bytes long.
                @Override
                public void encode(
                        @Nonnull RegistryFriendlyByteBuf buf,
                        @Nonnull NeoForgeLinkInventoryOpenPayload payload
                ) {
                }
            };

    @Override
    public @Nonnull Type<NeoForgeLinkInventoryOpenPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
