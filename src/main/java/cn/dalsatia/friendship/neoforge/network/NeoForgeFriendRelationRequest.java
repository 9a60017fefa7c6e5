/*
 * Defines a payload with a target string and an integer action code, registered under the id
 * friendship:friend_relation. Its codec writes the string as UTF-8 and then the action as a
 * VarInt, and decode reads them in that order. The target is sent as free text rather than a UUID,
 * so the receiving side has to resolve it on its own.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeFriendRelationRequest(
        String target,
        int action
) implements CustomPacketPayload {
    public static final Type<NeoForgeFriendRelationRequest> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "friend_relation")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeFriendRelationRequest> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @Nonnull NeoForgeFriendRelationRequest decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // The string must be decoded before the VarInt, matching the order that encode
                    // writes them.
                    return new NeoForgeFriendRelationRequest(
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf)
                    );
                }

                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeFriendRelationRequest payload) {
                    // STRING_UTF8 applies Minecraft's default string length limit when it writes
                    // and reads the target.
                    ByteBufCodecs.STRING_UTF8.encode(buf, payload.target());
                    // The action is sent as a VarInt, so small codes such as 0 or 1 take one byte
                    // each.
                    ByteBufCodecs.VAR_INT.encode(buf, payload.action());
                }
            };

    @Override
    public @Nonnull Type<NeoForgeFriendRelationRequest> type() {
        return Objects.requireNonNull(TYPE);
    }
}
