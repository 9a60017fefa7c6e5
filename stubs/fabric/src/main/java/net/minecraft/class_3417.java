// Stand-in for Minecraft's SoundEvents (class_3417), not the real game: only the sounds this mod plays (silent here).
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14702 = new class_3414();
    /** client-side sounds: revive, UI click, renew */
    public static final class_3414 field_14931 = new class_3414();
    public static final class_3414 field_15015 = new class_3414();
    public static final class_3414 field_14627 = new class_3414();
    public static final class_3414 field_14703 = new class_3414();
    public static final class_3414 field_14706 = new class_3414();
    public static final class_3414 field_14709 = new class_3414();
    public static final class_3414 field_14879 = new class_3414();
    public static final class_3414 field_14999 = new class_3414();
    public static final class_3414 field_15051 = new class_3414();
    public static final class_3414 field_15197 = new class_3414();
    public static final class_3414 field_19149 = new class_3414();

    private class_3417() {
    }
}
