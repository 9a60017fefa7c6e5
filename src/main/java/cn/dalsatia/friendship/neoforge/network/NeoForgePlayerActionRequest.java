/*
 * Sends an action code aimed at one target on "friendship:player_action_request": the target as a
 * UTF-8 string, followed by the action as a VarInt. Decode reads the two in that order, relying on
 * left-to-right argument evaluation.
 */
package cn.dalsatia.friendship.neoforge.network;

import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgePlayerActionRequest(String target, int action) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<NeoForgePlayerActionRequest> TYPE = new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "player_action_request")));
	public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgePlayerActionRequest> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public NeoForgePlayerActionRequest decode(RegistryFriendlyByteBuf buf) {
			return new NeoForgePlayerActionRequest(STRING_UTF8.decode(buf), VAR_INT.decode(buf));
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buf, NeoForgePlayerActionRequest msg) {
			STRING_UTF8.encode(buf, msg.target());
			// The action is a plain int with no range check here; codes from 0 to 127 fit in one
			// VarInt byte, and a negative code takes five.
			VAR_INT.encode(buf, msg.action());
		}
	};

	@Override
	@Nonnull
	public Type<NeoForgePlayerActionRequest> type() {
		return Objects.requireNonNull(TYPE);
	}
}
