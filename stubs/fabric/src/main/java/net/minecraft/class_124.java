// Stand-in for Minecraft's Formatting (class_124), not the real game: only the formats this mod uses.
package net.minecraft;

public enum class_124 {
    /** gold */
    field_1065,
    /** bold */
    field_1067,
    /** yellow */
    field_1054,
    /** light purple */
    field_1076;

    /** getColorValue: the RGB of a colour format, null for other formats */
    public Integer method_532() {
        return switch (this) {
            case field_1065 -> 0xFFAA00;
            case field_1054 -> 0xFFFF55;
            case field_1076 -> 0xFF55FF;
            default -> null;
        };
    }
}
