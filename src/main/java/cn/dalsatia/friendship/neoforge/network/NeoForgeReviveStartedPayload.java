/*
 * Sends one integer, seconds, as a custom payload with ID friendship:revive_started. Encode and
 * decode each handle exactly one VarInt, so the body is one to five bytes long.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeReviveStartedPayload(int seconds) implements CustomPacketPayload {
    public static final Type<NeoForgeReviveStartedPayload> TYPE = new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "revive_started")));
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeReviveStartedPayload> STREAM_CODEC = new StreamCodec<>() {
        @Nonnull
        @Override
        public NeoForgeReviveStartedPayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
            // Reads the single VarInt written by encode; 30 arrives as one byte, 200 as two.
            return new NeoForgeReviveStartedPayload(ByteBufCodecs.VAR_INT.decode(buf));
        }

        @Override
        public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeReviveStartedPayload payload) {
            // Negative seconds are not rejected; a VarInt of a negative int takes five bytes.
            ByteBufCodecs.VAR_INT.encode(buf, payload.seconds());
        }
    };

    @Nonnull
    @Override
    public Type<NeoForgeReviveStartedPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
