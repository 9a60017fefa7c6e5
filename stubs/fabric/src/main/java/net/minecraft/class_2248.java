// Stand-in for Minecraft's Block (class_2248), not the real game: a block type with its one state and item form.
package net.minecraft;

public class class_2248 extends class_4970 {
    private final class_2680 defaultState = new class_2680(this);
    /** the block's item, set when a class_1747 for it is registered */
    class_1792 item;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
    }

    /** createCuboidShape: sixteenths of a block */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new class_265(new class_238(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16));
    }

    /** getDefaultState */
    public class_2680 method_9564() {
        return defaultState;
    }

    public class_1792 asItem() {
        return item;
    }

    /** randomDisplayTick: client effects */
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
    }

    /** afterBreak: drops the block's item into the breaking player's inventory (no item entities here) */
    public void method_9556(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity, class_1799 tool) {
        if (item != null && !world.field_9236) player.method_31548().method_7398(new class_1799(item));
    }
}
