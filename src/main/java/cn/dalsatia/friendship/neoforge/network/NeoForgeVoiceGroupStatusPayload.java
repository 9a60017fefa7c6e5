/*
 * Sends one boolean, inGroup, as a custom payload with ID friendship:voice_group_status.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeVoiceGroupStatusPayload(boolean inGroup) implements CustomPacketPayload {
    public static final Type<NeoForgeVoiceGroupStatusPayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "voice_group_status")));
    /**
     * composite reads the field through the inGroup accessor and writes it with BOOL; on decode it
     * passes the value it read to the canonical constructor, so the body is one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeVoiceGroupStatusPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, NeoForgeVoiceGroupStatusPayload::inGroup, NeoForgeVoiceGroupStatusPayload::new);

    @Nonnull
    @Override
    public Type<NeoForgeVoiceGroupStatusPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
