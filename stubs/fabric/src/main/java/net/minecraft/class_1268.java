// Stand-in for Minecraft's Hand (class_1268), not the real game.
package net.minecraft;

public enum class_1268 {
    /** main hand */
    field_5808,
    /** off hand */
    field_5810
}
