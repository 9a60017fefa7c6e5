/*
 * Sends the event history for one target, named by a string, as two lists of day-and-key entries,
 * items and memories, on "friendship:pair_events". Encode writes the target, then each list as a
 * VarInt count followed by that many day/key pairs. Decode mirrors this exactly, so the order of
 * the two lists, and of the fields within an entry, must match on both sides.
 */
package cn.dalsatia.friendship.neoforge.network;

import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgePairEventsPayload(String target, List<EventItem> items, List<EventItem> memories) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NeoForgePairEventsPayload> TYPE = new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "pair_events")));
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgePairEventsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public NeoForgePairEventsPayload decode(RegistryFriendlyByteBuf buf) {
            String target = STRING_UTF8.decode(buf);
            // The count read here sizes the list up front; an empty list arrives as a count of 0
            // and yields an empty ArrayList.
            int count = VAR_INT.decode(buf);
            List<EventItem> items = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Day is read before key because arguments evaluate left to right, which matches
                // the write order in encode.
                items.add(new EventItem(VAR_INT.decode(buf), STRING_UTF8.decode(buf)));
            }
            // The same variable is reused for the memories count, which comes right after the last
            // item entry.
            count = VAR_INT.decode(buf);
            List<EventItem> memories = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                memories.add(new EventItem(VAR_INT.decode(buf), STRING_UTF8.decode(buf)));
            }
            return new NeoForgePairEventsPayload(target, items, memories);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, NeoForgePairEventsPayload msg) {
            STRING_UTF8.encode(buf, msg.target());
            VAR_INT.encode(buf, msg.items().size());
            for (EventItem item : msg.items()) {
                VAR_INT.encode(buf, item.day());
                STRING_UTF8.encode(buf, item.key());
            }
            VAR_INT.encode(buf, msg.memories().size());
            for (EventItem item : msg.memories()) {
                VAR_INT.encode(buf, item.day());
                STRING_UTF8.encode(buf, item.key());
            }
        }
    };

    @Override
    @Nonnull
    public Type<NeoForgePairEventsPayload> type() {
        return Objects.requireNonNull(TYPE);
    }

    /**
     * One entry: a day number sent as a VarInt and a string key sent as UTF-8.
     */
    public record EventItem(int day, String key) {}
}
