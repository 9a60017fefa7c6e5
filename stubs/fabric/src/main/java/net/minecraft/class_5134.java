// Stand-in for Minecraft's EntityAttributes (class_5134), not the real game: only the attributes this mod reads.
package net.minecraft;

public final class class_5134 {
    /** max health */
    public static final class_1320 field_23716 = new class_1320("max_health", 20.0);

    private class_5134() {
    }
}
