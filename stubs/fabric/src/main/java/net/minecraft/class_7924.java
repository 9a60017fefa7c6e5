// Stand-in for Minecraft's RegistryKeys (class_7924), not the real game: only the registry keys this mod names.
package net.minecraft;

public final class class_7924 {
    /** items */
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry(class_2960.method_60654("item"));
    /** damage types */
    public static final class_5321<class_2378<class_8110>> field_42534 = class_5321.ofRegistry(class_2960.method_60654("damage_type"));

    private class_7924() {
    }
}
