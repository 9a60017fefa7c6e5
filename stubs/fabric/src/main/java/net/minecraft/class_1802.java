// Stand-in for Minecraft's Items (class_1802), not the real game: the vanilla item this mod names (field_8574) and a few
// plain vanilla items a host hands out (a flower, a food, a pickaxe). Look items up by id with byId("minecraft:poppy").
package net.minecraft;

public final class class_1802 {
    /** potion */
    public static final class_1792 field_8574 = register("potion", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 POPPY = register("poppy", new class_1792(new class_1792.class_1793()));
    public static final class_1792 BREAD = register("bread", new class_1792(new class_1792.class_1793().food(new class_4174(5, 6.0F))));
    public static final class_1792 DIAMOND_PICKAXE = register("diamond_pickaxe", new class_1810(3, new class_1792.class_1793()));

    static {
        class_3489.field_20344.add(POPPY);
    }

    private class_1802() {
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60654(path), item);
    }

    /** Any registered item by id ("poppy", "minecraft:bread", "friendship:friendship_badge"), or null. */
    public static class_1792 byId(String id) {
        return class_7923.field_41178.get(class_2960.method_60654(id));
    }
}
