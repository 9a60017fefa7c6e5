// Stand-in for Minecraft's Registries (class_7923), not the real game: the registries this mod adds to.
package net.minecraft;

public final class class_7923 {
    /** blocks */
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2960.method_60654("block"));
    /** items */
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60654("item"));
    /** particle types */
    public static final class_2378<class_2396<?>> field_41180 = new class_2378<>(class_2960.method_60654("particle_type"));
    /** block entity types */
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(class_2960.method_60654("block_entity_type"));

    private class_7923() {
    }
}
