// Stand-in for Minecraft's StatusEffects (class_1294), not the real game: only the effects this mod applies.
package net.minecraft;

public final class class_1294 {
    public static final class_1291 field_5924 = new class_1291("regeneration");
    public static final class_1291 field_5898 = new class_1291("absorption");

    private class_1294() {
    }
}
