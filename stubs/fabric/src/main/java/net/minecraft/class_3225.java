// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225), not the real game: game mode and item/block use.
package net.minecraft;

public class class_3225 {
    private final class_3222 player;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.player = player;
    }

    /** getGameMode */
    public class_1934 method_14257() {
        return gameMode;
    }

    /** changeGameMode: false when already in that mode */
    public boolean method_30118(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    /** interactItem: using a food item eats it */
    public class_1269 method_14256(class_3222 p, class_1937 world, class_1799 stack, class_1268 hand) {
        if (gameMode == class_1934.field_9219 || stack.method_7960()) return class_1269.field_5811;
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null) return class_1269.field_5811;
        p.method_18866(world, stack, food);
        return class_1269.field_5812;
    }

    /** interactBlock: right-click on a block; blocks here react through their own use hook */
    public class_1269 method_14262(class_3222 p, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        if (gameMode == class_1934.field_9219) return class_1269.field_5811;
        class_2680 state = world.blockStateAt(hit.method_17777());
        return state.method_26204().onUse(state, world, hit.method_17777(), p, hit);
    }
}
