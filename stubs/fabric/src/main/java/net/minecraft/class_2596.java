// Stand-in for Minecraft's Packet (class_2596), not the real game: a vanilla packet for a listener type.
package net.minecraft;

public interface class_2596<T> {
}
