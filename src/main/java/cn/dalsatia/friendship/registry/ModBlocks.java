/*
 * Builds the memorial block, an item wrapping it and a block entity type tied to it as static
 * singletons at class load; register() then adds each one to its own class_7923 registry field
 * under the single id friendship:friendship_memorial.
 */
package cn.dalsatia.friendship.registry;

import cn.dalsatia.friendship.block.FriendshipMemorialBlock;
import cn.dalsatia.friendship.block.FriendshipMemorialBlockEntity;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModBlocks {
    public static final FriendshipMemorialBlock FRIENDSHIP_MEMORIAL = new FriendshipMemorialBlock();
    /**
     * Static fields initialize in textual order, so FRIENDSHIP_MEMORIAL must stay declared above
     * this line; declared later, this item and the type below would capture null.
     */
    public static final class_1747 FRIENDSHIP_MEMORIAL_ITEM = new class_1747(FRIENDSHIP_MEMORIAL, new class_1792.class_1793().method_7889(1));
    // built without a data fixer type
    public static final class_2591<FriendshipMemorialBlockEntity> FRIENDSHIP_MEMORIAL_BE = class_2591.class_2592.method_20528(FriendshipMemorialBlockEntity::new, FRIENDSHIP_MEMORIAL).method_11034(null);

    public static void register() {
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("friendship", "friendship_memorial"), FRIENDSHIP_MEMORIAL);
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("friendship", "friendship_memorial"), FRIENDSHIP_MEMORIAL_ITEM);
        class_2378.method_10230(class_7923.field_41181, class_2960.method_60655("friendship", "friendship_memorial"), FRIENDSHIP_MEMORIAL_BE);
    }

    private ModBlocks() {
    }
}
