// Stand-in for Minecraft's GameOptions (class_315), not the real game: the vanilla key bindings, perspective, GUI scale and language.
package net.minecraft;

public class class_315 {
    /** forward, back, left, right, jump, sneak (as the mod's link input reads them) */
    public final class_304 field_1894 = key("key.forward", 87);
    public final class_304 field_1881 = key("key.back", 83);
    public final class_304 field_1913 = key("key.left", 65);
    public final class_304 field_1849 = key("key.right", 68);
    public final class_304 field_1903 = key("key.jump", 32);
    public final class_304 field_1832 = key("key.sneak", 340);
    /** attack and use (mouse buttons) */
    public final class_304 field_1886 = key("key.attack", 0);
    public final class_304 field_1904 = key("key.use", 1);
    /** inventory */
    public final class_304 field_1822 = key("key.inventory", 69);
    /** other vanilla keys the mod releases while linked */
    public final class_304 field_1867 = key("key.sprint", 341);
    public final class_304 field_1869 = key("key.drop", 81);
    public final class_304 field_1831 = key("key.swapOffhand", 70);
    public final class_304 field_1907 = key("key.chat", 84);
    public final class_304 field_1871 = key("key.pickItem", 2);
    /** hotbar slots 1-9 */
    public final class_304[] field_1852 = new class_304[9];
    /** language code */
    public String field_1883 = "en_us";

    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Integer> guiScale = new class_7172<>(0);

    public class_315() {
        for (int i = 0; i < 9; i++) field_1852[i] = key("key.hotbar." + (i + 1), 49 + i);
    }

    private static class_304 key(String name, int code) {
        class_304 existing = class_304.byName(name);
        return existing != null ? existing : new class_304(name, class_3675.class_307.field_1668, code, "key.categories.vanilla");
    }

    /** getPerspective */
    public class_5498 method_31044() {
        return perspective;
    }

    /** setPerspective */
    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** getGuiScale */
    public class_7172<Integer> method_42474() {
        return guiScale;
    }
}
