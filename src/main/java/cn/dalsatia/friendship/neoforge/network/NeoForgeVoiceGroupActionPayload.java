/*
 * Holds a single target string as a custom payload with ID friendship:voice_group_action. Its
 * codec writes and reads that string with ByteBufCodecs.STRING_UTF8, a VarInt byte-length prefix
 * followed by UTF-8 bytes, giving the same body layout as the other one-string payloads here.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeVoiceGroupActionPayload(String target) implements CustomPacketPayload {
    public static final Type<NeoForgeVoiceGroupActionPayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "voice_group_action")));
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeVoiceGroupActionPayload> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, NeoForgeVoiceGroupActionPayload>() {
                @Override
                @Nonnull
                public NeoForgeVoiceGroupActionPayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // The body is only this one string, so decode consumes everything encode
                    // wrote.
                    return new NeoForgeVoiceGroupActionPayload(ByteBufCodecs.STRING_UTF8.decode(buf));
                }

                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeVoiceGroupActionPayload payload) {
                    // The length prefix counts UTF-8 bytes, not characters: target "é" is written
                    // as 2 followed by two bytes.
                    ByteBufCodecs.STRING_UTF8.encode(buf, payload.target());
                }
            };

    @Nonnull
    @Override
    public Type<NeoForgeVoiceGroupActionPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
