/*
 * Defines a payload that reports whether one player is carrying another, holding the carrier UUID,
 * the passenger UUID and a carrying flag under the id friendship:carry_state. The codec writes the
 * two UUIDs and then the flag, and decode reads them in the same order. The flag lets a single
 * payload type announce both the start and the end of a carry.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeCarryStatePayload(UUID carrier, UUID passenger, boolean carrying) implements CustomPacketPayload {
    public static final Type<NeoForgeCarryStatePayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "carry_state")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeCarryStatePayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @Nonnull NeoForgeCarryStatePayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // The reads follow the same order as encode: carrier, passenger, then the
                    // flag.
                    return new NeoForgeCarryStatePayload(
                            buf.readUUID(),
                            buf.readUUID(),
                            buf.readBoolean()
                    );
                }

                @Override
                public void encode(
                        @Nonnull RegistryFriendlyByteBuf buf,
                        @Nonnull NeoForgeCarryStatePayload payload
                ) {
                    // A null carrier or passenger throws NullPointerException during encoding.
                    buf.writeUUID(Objects.requireNonNull(payload.carrier()));
                    buf.writeUUID(Objects.requireNonNull(payload.passenger()));
                    // The boolean takes one byte on the wire, so each packet is 33 bytes: 16 per
                    // UUID plus the flag.
                    buf.writeBoolean(payload.carrying());
                }
            };

    @Override
    public @Nonnull Type<NeoForgeCarryStatePayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
