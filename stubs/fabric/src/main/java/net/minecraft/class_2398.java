// Stand-in for Minecraft's ParticleTypes (class_2398), not the real game: only the vanilla particles this mod shows.
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11203 = new class_2400(false);
    public static final class_2400 field_11204 = new class_2400(false);
    public static final class_2400 field_11205 = new class_2400(false);
    public static final class_2400 field_11207 = new class_2400(false);
    public static final class_2400 field_11214 = new class_2400(false);
    public static final class_2400 field_11249 = new class_2400(false);
    /** item */
    public static final class_2396<class_2392> field_11218 = new class_2396<>(false);

    private class_2398() {
    }
}
