/*
 * Defines a payload with an actor UUID, an action code and a hand code, registered under the id
 * friendship:hand_action. Its codec writes the UUID and then two VarInts, and decode reads them in
 * that order. Action and hand are both plain ints, so the two sides must agree on what each number
 * means.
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

public record NeoForgeHandActionPayload(UUID actor, int action, int hand) implements CustomPacketPayload {
    public static final Type<NeoForgeHandActionPayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "hand_action")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeHandActionPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @Nonnull NeoForgeHandActionPayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // The reads follow encode's order: the UUID first, then action, then hand.
                    return new NeoForgeHandActionPayload(
                            buf.readUUID(),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf)
                    );
                }

                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeHandActionPayload payload) {
                    // A null actor throws NullPointerException before anything is written.
                    buf.writeUUID(Objects.requireNonNull(payload.actor()));
                    ByteBufCodecs.VAR_INT.encode(buf, payload.action());
                    // The hand is a VarInt, so small indices such as 0 or 1 take a single byte.
                    ByteBufCodecs.VAR_INT.encode(buf, payload.hand());
                }
            };

    @Override
    public @Nonnull Type<NeoForgeHandActionPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
