// Stand-in for Minecraft's SoundEvent (class_3414), not the real game: sounds are not played here.
package net.minecraft;

public final class class_3414 {
}
