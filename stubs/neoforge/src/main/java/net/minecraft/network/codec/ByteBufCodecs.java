// Stand-in for Minecraft's ByteBufCodecs, not the real game: the primitive codecs this mod uses.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * These codecs are typed on FriendlyByteBuf here; the game's take any ByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> buf.writeUtf(s), buf -> buf.readUtf());

    private ByteBufCodecs() {
    }
}
