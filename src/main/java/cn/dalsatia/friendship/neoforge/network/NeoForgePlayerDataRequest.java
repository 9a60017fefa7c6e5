/*
 * An empty request on "friendship:player_data_req". It has no fields, so encode writes nothing and
 * decode reads nothing, and the packet type alone carries the meaning.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgePlayerDataRequest() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NeoForgePlayerDataRequest> TYPE = new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "player_data_req")));
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgePlayerDataRequest> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public NeoForgePlayerDataRequest decode(RegistryFriendlyByteBuf buf) {
            return new NeoForgePlayerDataRequest();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, NeoForgePlayerDataRequest msg) {}
    };

    @Override
    @Nonnull
    public Type<NeoForgePlayerDataRequest> type() {
        // TYPE is given a new Type when the class loads, so requireNonNull never throws here; it
        // only satisfies the @Nonnull return.
        return Objects.requireNonNull(TYPE);
    }
}
