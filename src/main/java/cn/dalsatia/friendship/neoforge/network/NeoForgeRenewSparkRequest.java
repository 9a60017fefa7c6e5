/*
 * Wraps a single target string in a custom payload with ID friendship:renew_spark. The codec pairs
 * one UTF-8 string decode with one encode, so the body is a VarInt byte length followed by the
 * string's UTF-8 bytes.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeRenewSparkRequest(String target) implements CustomPacketPayload {
    public static final Type<NeoForgeRenewSparkRequest> TYPE = new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "renew_spark")));
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeRenewSparkRequest> STREAM_CODEC = new StreamCodec<>() {
        @Nonnull
        @Override
        public NeoForgeRenewSparkRequest decode(@Nonnull RegistryFriendlyByteBuf buf) {
            return new NeoForgeRenewSparkRequest(ByteBufCodecs.STRING_UTF8.decode(buf));
        }

        @Override
        public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeRenewSparkRequest payload) {
            // Example: target "Ab" goes out as the length byte 2 followed by the two bytes for A
            // and b.
            ByteBufCodecs.STRING_UTF8.encode(buf, payload.target());
        }
    };

    @Nonnull
    @Override
    public Type<NeoForgeRenewSparkRequest> type() {
        // Returns the shared static TYPE, so every instance reports the same payload ID.
        return Objects.requireNonNull(TYPE);
    }
}
