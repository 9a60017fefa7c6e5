// Stand-in for Minecraft's PickaxeItem, not the real game: a pickaxe of a tier (0 wood, 3 diamond).
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

public class PickaxeItem extends Item {
    private final int tier;

    public PickaxeItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return tier >= state.getBlock().properties().toolTier();
    }
}
