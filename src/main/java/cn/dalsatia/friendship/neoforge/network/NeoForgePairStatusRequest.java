/*
 * Asks for a pair's status with one target on "friendship:pair_status_req". The target string is
 * the only field.
 */
package cn.dalsatia.friendship.neoforge.network;

import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgePairStatusRequest(String target) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<NeoForgePairStatusRequest> TYPE = new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "pair_status_req")));
	public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgePairStatusRequest> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public NeoForgePairStatusRequest decode(RegistryFriendlyByteBuf buf) {
			// Decode reads exactly one length-prefixed UTF-8 string, the single value that encode
			// writes.
			return new NeoForgePairStatusRequest(STRING_UTF8.decode(buf));
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buf, NeoForgePairStatusRequest msg) {
			// The string goes out as a VarInt byte length followed by its UTF-8 bytes and may be
			// at most 32767 characters long.
			STRING_UTF8.encode(buf, msg.target());
		}
	};

	@Override
	@Nonnull
	public Type<NeoForgePairStatusRequest> type() {
		return Objects.requireNonNull(TYPE);
	}
}
