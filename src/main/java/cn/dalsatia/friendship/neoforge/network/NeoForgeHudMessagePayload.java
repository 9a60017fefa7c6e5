/*
 * Defines a payload for an on-screen message, holding a key string, a tone code, a duration in
 * ticks and a list of string arguments, registered under the id friendship:hud_message. The class
 * constants define tone codes 0 through 9. The codec caps the key and each argument at 128
 * characters and sends at most 8 arguments, and encode and decode both apply these limits. Fields
 * go on the wire in the order key, tone, duration, argument count, then the arguments.
 */
package cn.dalsatia.friendship.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgeHudMessagePayload(
        String key,
        int tone,
        int durationTicks,
        List<String> args
) implements CustomPacketPayload {
    /**
     * The tone codes are plain ints sent as a VarInt, so sender and receiver must use the same
     * numbering.
     */
    public static final int TONE_INFO = 0;
    public static final int TONE_SUCCESS = 1;
    public static final int TONE_WARN = 2;
    public static final int TONE_ERROR = 3;
    public static final int TONE_TELEPORT = 4;
    public static final int TONE_LINK = 5;
    public static final int TONE_SPARK = 6;
    public static final int TONE_TUTORIAL = 7;
    public static final int TONE_FRIEND_REQUEST = 8;
    public static final int TONE_VOICE = 9;

    public static final Type<NeoForgeHudMessagePayload> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "hud_message")));

    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgeHudMessagePayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @Nonnull NeoForgeHudMessagePayload decode(@Nonnull RegistryFriendlyByteBuf buf) {
                    // With a limit of 128, readUtf rejects any longer string by throwing during
                    // decoding.
                    String key = buf.readUtf(128);
                    int tone = ByteBufCodecs.VAR_INT.decode(buf);
                    int durationTicks = ByteBufCodecs.VAR_INT.decode(buf);
                    // The count is clamped to 8, so if the buffer claims 12 arguments, only 8
                    // strings are read.
                    int size = Math.min(ByteBufCodecs.VAR_INT.decode(buf), 8);
                    List<String> args = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        args.add(buf.readUtf(128));
                    }
                    return new NeoForgeHudMessagePayload(key, tone, durationTicks, args);
                }

                @Override
                public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull NeoForgeHudMessagePayload payload) {
                    // A null key throws NullPointerException, and keys over 128 characters fail
                    // when written.
                    buf.writeUtf(Objects.requireNonNull(payload.key()), 128);
                    ByteBufCodecs.VAR_INT.encode(buf, payload.tone());
                    ByteBufCodecs.VAR_INT.encode(buf, payload.durationTicks());
                    // A null argument list is sent as an empty list with a count of 0.
                    List<String> args = payload.args() == null ? List.of() : payload.args();
                    // The count written here and the loop bound below both stop at 8, so the
                    // decoder reads exactly as many strings as were written. For example, 10
                    // arguments are sent as a count of 8 followed by the first 8 strings.
                    ByteBufCodecs.VAR_INT.encode(buf, Math.min(args.size(), 8));
                    for (int i = 0; i < args.size() && i < 8; i++) {
                        // Each argument is subject to the same 128-character limit as the key.
                        buf.writeUtf(args.get(i), 128);
                    }
                }
            };

    @Override
    public @Nonnull Type<NeoForgeHudMessagePayload> type() {
        return Objects.requireNonNull(TYPE);
    }
}
