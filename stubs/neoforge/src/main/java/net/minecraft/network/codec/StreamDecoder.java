// Stand-in for Minecraft's StreamDecoder, not the real game.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
