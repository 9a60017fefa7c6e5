// Stand-in for Minecraft's ClientPlayPacketListener (class_2602), not the real game: names the client side of packets.
package net.minecraft;

public interface class_2602 {
}
