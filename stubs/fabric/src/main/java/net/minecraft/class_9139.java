// Stand-in for Minecraft's PacketCodec (class_9139), not the real game: encodes a value into a buffer and decodes it back.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    /** decode */
    V decode(B buf);

    /** encode */
    void encode(B buf, V value);

    /** of(ValueFirstEncoder, Decoder): the writer is called as (value, buf). */
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> writer, Function<B, V> reader) {
        return new class_9139<>() {
            public V decode(B buf) {
                return reader.apply(buf);
            }

            public void encode(B buf, V value) {
                writer.accept(value, buf);
            }
        };
    }
}
