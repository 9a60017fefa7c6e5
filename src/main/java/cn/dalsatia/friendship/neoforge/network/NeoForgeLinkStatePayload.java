/*
 * Carries a link state between two players, given as a controller UUID and a target UUID, plus an
 * active flag, as a custom packet on "friendship:link_state". Encode writes both UUIDs and then
 * the boolean, and decode reads them back in that same order, so the two methods must change
 * together.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeLinkStatePayload(UUID controller, UUID target, boolean active) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NeoForgeLinkStatePayload> TYPE = new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "link_state")));
    /**
     * The wire layout is 16 bytes for each UUID and one byte for the flag, 33 bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeLinkStatePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public NeoForgeLinkStatePayload decode(RegistryFriendlyByteBuf buf) {
            java.util.UUID controller = buf.readUUID();
            java.util.UUID target = buf.readUUID();
            boolean active = buf.readBoolean();
            return new NeoForgeLinkStatePayload(controller, target, active);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, NeoForgeLinkStatePayload msg) {
            buf.writeUUID(msg.controller());
            buf.writeUUID(msg.target());
            buf.writeBoolean(msg.active());
        }
    };

    @Override
    @Nonnull
    public Type<NeoForgeLinkStatePayload> type() {
        // TYPE is given a new Type when the class loads, so requireNonNull here never throws; it
        // only satisfies the @Nonnull return.
        return Objects.requireNonNull(TYPE);
    }
}
