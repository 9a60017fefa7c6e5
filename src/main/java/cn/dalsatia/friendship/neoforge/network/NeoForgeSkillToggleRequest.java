/*
 * Pairs a string code with an on/off flag in a custom payload with ID friendship:skill_toggle_req.
 * Encode writes the code as a length-prefixed UTF-8 string and then the flag as one byte; decode
 * reads them back in that order into a new record.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeSkillToggleRequest(String code, boolean on) implements CustomPacketPayload {
    public static final Type<NeoForgeSkillToggleRequest> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "skill_toggle_req")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeSkillToggleRequest> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, NeoForgeSkillToggleRequest>() {
                @Override
                @Nonnull
                public NeoForgeSkillToggleRequest decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // The string must be read before the boolean; swapping them would read the
                    // string's length prefix as the flag.
                    return new NeoForgeSkillToggleRequest(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.BOOL.decode(buf));
                }
                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeSkillToggleRequest payload) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, payload.code());
                    // BOOL takes one byte, so code "ab" with on true costs 1 + 2 + 1 = 4 bytes.
                    ByteBufCodecs.BOOL.encode(buf, payload.on());
                }
            };

    @Override
    @Nonnull
    public Type<NeoForgeSkillToggleRequest> type() {
        return Objects.requireNonNull(TYPE);
    }
}
