// Stand-in for Minecraft's DamageTypes (class_8111), not the real game: only the damage type this mod checks by field.
package net.minecraft;

public final class class_8111 {
    /** fall */
    public static final class_5321<class_8110> field_42345 = key("fall");

    private class_8111() {
    }

    /** Any vanilla damage type key by path, e.g. "player_attack", "out_of_world", "generic_kill". */
    public static class_5321<class_8110> key(String path) {
        return class_5321.method_29179(class_7924.field_42534, class_2960.method_60654(path));
    }
}
