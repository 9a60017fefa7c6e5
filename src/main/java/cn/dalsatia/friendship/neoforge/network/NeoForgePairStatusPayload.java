/*
 * Reports the status of a pair with one target on "friendship:pair_status" as thirteen fields that
 * mix strings, VarInts and booleans. Encode writes them in record component order, and decode
 * passes thirteen reads straight into the constructor. Argument position is therefore the only
 * thing that ties each value to its field.
 */
package cn.dalsatia.friendship.neoforge.network;

import static net.minecraft.network.codec.ByteBufCodecs.BOOL;
import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgePairStatusPayload(
	String target,
	int level,
	String levelName,
	int relationState,
	int today,
	int cap,
	boolean near,
	boolean nodamage,
	boolean teleport,
	int teleportCd,
	boolean reviveRecent,
	int total,
	int daysSince
) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<NeoForgePairStatusPayload> TYPE = new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "pair_status")));
	public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgePairStatusPayload> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public NeoForgePairStatusPayload decode(RegistryFriendlyByteBuf buf) {
			// Arguments are evaluated left to right, so the sequence of codec reads here must
			// match the encode order exactly; swapping two VAR_INT lines would silently put, say,
			// level into relationState with no error.
			return new NeoForgePairStatusPayload(
				STRING_UTF8.decode(buf),
				VAR_INT.decode(buf),
				STRING_UTF8.decode(buf),
				VAR_INT.decode(buf),
				VAR_INT.decode(buf),
				VAR_INT.decode(buf),
				BOOL.decode(buf),
				BOOL.decode(buf),
				BOOL.decode(buf),
				VAR_INT.decode(buf),
				BOOL.decode(buf),
				VAR_INT.decode(buf),
				VAR_INT.decode(buf)
			);
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buf, NeoForgePairStatusPayload msg) {
			// Adding a field means adding a line here and a read in decode at the same position,
			// and both ends must be updated together.
			STRING_UTF8.encode(buf, msg.target());
			VAR_INT.encode(buf, msg.level());
			STRING_UTF8.encode(buf, msg.levelName());
			VAR_INT.encode(buf, msg.relationState());
			VAR_INT.encode(buf, msg.today());
			VAR_INT.encode(buf, msg.cap());
			// Each boolean takes one byte; the three flags sit between cap and teleportCd in the
			// stream.
			BOOL.encode(buf, msg.near());
			BOOL.encode(buf, msg.nodamage());
			BOOL.encode(buf, msg.teleport());
			VAR_INT.encode(buf, msg.teleportCd());
			BOOL.encode(buf, msg.reviveRecent());
			VAR_INT.encode(buf, msg.total());
			VAR_INT.encode(buf, msg.daysSince());
		}
	};

	@Override
	@Nonnull
	public Type<NeoForgePairStatusPayload> type() {
		return Objects.requireNonNull(TYPE);
	}
}
