// Stand-in for Minecraft's UpdateSelectedSlotS2CPacket (class_2735), not the real game: tells a client its hotbar slot.
package net.minecraft;

public record class_2735(int slot) implements class_2596<class_2602> {
}
