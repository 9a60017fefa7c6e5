// Stand-in for Minecraft's ActionResult (class_1269), not the real game: only the results this mod returns.
package net.minecraft;

public enum class_1269 {
    /** success */
    field_5812,
    /** pass */
    field_5811,
    /** fail */
    field_5814
}
