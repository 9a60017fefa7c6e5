// Stand-in for Minecraft's PickaxeItem, not the real game.
package net.minecraft.world.item;

public class PickaxeItem extends Item {
    public PickaxeItem(Properties properties) {
        super(properties);
    }
}
