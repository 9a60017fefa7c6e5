/*
 * Defines a payload carrying a single int slot number, registered under the id
 * friendship:link_slot_select. The slot is written and read as one VarInt, and the codec passes
 * the value through without checking or changing it.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeLinkSlotSelectPayload(int slot) implements CustomPacketPayload {
    public static final Type<NeoForgeLinkSlotSelectPayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "link_slot_select")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeLinkSlotSelectPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @Nonnull NeoForgeLinkSlotSelectPayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // readVarInt uses the same wire format as ByteBufCodecs.VAR_INT in the other
                    // payloads, so any int decodes unchanged.
                    return new NeoForgeLinkSlotSelectPayload(buf.readVarInt());
                }

                @Override
                public void encode(
                        @Nonnull RegistryFriendlyByteBuf buf,
                        @Nonnull NeoForgeLinkSlotSelectPayload payload
                ) {
                    // Small slot numbers take one byte; for example, slot 3 is sent as the single
                    // byte 0x03.
                    buf.writeVarInt(payload.slot());
                }
            };

    @Override
    public @Nonnull Type<NeoForgeLinkSlotSelectPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
