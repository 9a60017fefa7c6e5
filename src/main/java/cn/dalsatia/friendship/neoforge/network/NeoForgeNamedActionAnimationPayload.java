/*
 * Tells a receiver to play a named animation for a given player over a set number of ticks, sent
 * on "friendship:named_action_animation". Encode writes the player UUID, then the name as a
 * length-prefixed UTF-8 string, then the duration as a VarInt. Decode reads them in the same
 * order, because Java evaluates constructor arguments left to right.
 */
package cn.dalsatia.friendship.neoforge.network;

import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeNamedActionAnimationPayload(UUID player, String animationName, int durationTicks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NeoForgeNamedActionAnimationPayload> TYPE = new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "named_action_animation")));
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeNamedActionAnimationPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public NeoForgeNamedActionAnimationPayload decode(RegistryFriendlyByteBuf buf) {
            return new NeoForgeNamedActionAnimationPayload(buf.readUUID(), STRING_UTF8.decode(buf), VAR_INT.decode(buf));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, NeoForgeNamedActionAnimationPayload msg) {
            // A null player fails here with a NullPointerException before anything is written to
            // the buffer.
            buf.writeUUID(Objects.requireNonNull(msg.player()));
            STRING_UTF8.encode(buf, msg.animationName());
            // A VarInt takes one byte for durations from 0 to 127, such as 100 ticks, and up to
            // five bytes for larger values; any negative value always takes five.
            VAR_INT.encode(buf, msg.durationTicks());
        }
    };

    @Override
    @Nonnull
    public Type<NeoForgeNamedActionAnimationPayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
