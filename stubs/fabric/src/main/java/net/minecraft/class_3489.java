// Stand-in for Minecraft's ItemTags (class_3489), not the real game: only the tag this mod checks.
package net.minecraft;

public final class class_3489 {
    /** flowers */
    public static final class_6862<class_1792> field_20344 = class_6862.method_40092(class_7924.field_41197, class_2960.method_60654("flowers"));

    private class_3489() {
    }
}
