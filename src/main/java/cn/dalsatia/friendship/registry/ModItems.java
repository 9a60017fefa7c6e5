/*
 * Creates the friendship badge item with a maximum stack size of 1 and adds it to the item
 * registry when register() is called.
 */
package cn.dalsatia.friendship.registry;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModItems {
    public static final class_1792 FRIENDSHIP_BADGE = new class_1792(new class_1792.class_1793().method_7889(1));

    public static void register() {
        // The FabricTestGame setup looks up this same id to tell whether the mod has already been
        // initialized.
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("friendship", "friendship_badge"), FRIENDSHIP_BADGE);
    }

    private ModItems() {
    }
}
