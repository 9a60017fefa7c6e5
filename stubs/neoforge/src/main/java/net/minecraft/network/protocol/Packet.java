// Stand-in for Minecraft's Packet, not the real game: a vanilla packet the server sends a player.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
