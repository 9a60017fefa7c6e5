/*
 * An empty message on "friendship:open_settings". The payload has no fields, so the codec writes
 * nothing and decode builds a new instance without reading, which leaves the packet type itself as
 * the only signal.
 */
package cn.dalsatia.friendship.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeOpenSettingsPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NeoForgeOpenSettingsPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("friendship", "open_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeOpenSettingsPayload> STREAM_CODEC = StreamCodec.of((buf, msg) -> {}, buf -> new NeoForgeOpenSettingsPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
