// Stand-in for Minecraft's GameMode (class_1934), not the real game.
package net.minecraft;

public enum class_1934 {
    /** survival */
    field_9215,
    /** spectator */
    field_9219
}
