// Stand-in for Minecraft's Blocks (class_2246), not the real game: the vanilla block this mod names.
package net.minecraft;

public final class class_2246 {
    /** obsidian: only a diamond pickaxe harvests it */
    public static final class_2248 field_10540 = new class_2248(class_4970.class_2251.method_9637().method_9629(50.0f, 1200.0f).method_29292().toolTier(3));

    private class_2246() {
    }
}
