/*
 * Carries a string key and an int value as one custom payload with ID friendship:settings_req. Its
 * codec writes the key as a length-prefixed UTF-8 string, then the value as a VarInt, and reads
 * them back in that order into a new record.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgePlayerSettingsRequest(String key, int value) implements CustomPacketPayload {
    /**
     * Payload ID: both ends of the connection must use the same namespace and path for this
     * payload.
     */
    public static final Type<NeoForgePlayerSettingsRequest> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "settings_req")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgePlayerSettingsRequest> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, NeoForgePlayerSettingsRequest>() {
                @Override
                @Nonnull
                public NeoForgePlayerSettingsRequest decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // Java evaluates arguments left to right, so the key is read before the value,
                    // mirroring encode; reordering either side misaligns the bytes.
                    return new NeoForgePlayerSettingsRequest(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.VAR_INT.decode(buf));
                }
                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgePlayerSettingsRequest payload) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, payload.key());
                    // VarInt size depends on magnitude: 5 takes one byte, 300 takes two, and any
                    // negative value takes five.
                    ByteBufCodecs.VAR_INT.encode(buf, payload.value());
                }
            };

    @Override
    @Nonnull
    public Type<NeoForgePlayerSettingsRequest> type() {
        return Objects.requireNonNull(TYPE);
    }
}
