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

    /** interactBlock: right-click on a block; blocks here react through their own use hook, air passes */
    public class_1269 method_14262(class_3222 p, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_2680 state = world.blockStateAt(hit.method_17777());
        if (gameMode == class_1934.field_9219 || state.isAir()) return class_1269.field_5811;
        return state.method_26204().onUse(state, world, hit.method_17777(), p, hit);
    }

    /** Host side: places the held block item at pos (with the stack's block entity data when its id names the block entity's type); the stack shrinks unless creative. */
    public class_1269 placeBlock(class_2338 pos) {
        class_1799 stack = player.method_6047();
        if (gameMode == class_1934.field_9219 || !(stack.method_7909() instanceof class_1747 item)) return class_1269.field_5811;
        class_1937 world = player.method_37908();
        if (!world.blockStateAt(pos).isAir()) return class_1269.field_5814;
        world.setBlockState(pos, item.getBlock().method_9564());
        class_9279 data = stack.method_57824(class_9334.field_49611);
        class_2586 be = world.method_8321(pos);
        // the data is applied only when its id names this block entity's type
        if (data != null && be != null && String.valueOf(class_7923.field_41181.getId(be.getType())).equals(data.copyNbt().method_10558("id"))) {
            be.load(data.copyNbt());
        }
        if (!player.method_7337()) stack.method_7934(1);
        return class_1269.field_5812;
    }

    /** Host side: the player breaks the block at pos with the held tool; the block's afterBreak hook decides the drops. */
    public boolean breakBlock(class_2338 pos) {
        class_1937 world = player.method_37908();
        class_2680 state = world.blockStateAt(pos);
        if (gameMode == class_1934.field_9219 || state.isAir()) return false;
        class_2586 be = world.method_8321(pos);
        world.setBlockState(pos, class_2680.AIR);
        state.method_26204().method_9556(world, player, pos, state, be, player.method_6047());
        return true;
    }
}
