// Stand-in for Minecraft's Item, not the real game: stack size, default components (food), tags.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;
    private final Map<DataComponentType<?>, Object> components;
    private final Set<TagKey<Item>> tags = new HashSet<>();

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.components = properties.components;
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    @SuppressWarnings("unchecked")
    public <T> T getDefaultComponent(DataComponentType<T> type) { return (T) components.get(type); }

    /** Stand-in only: puts this item in a tag (vanilla's tag data). */
    public Item addTag(TagKey<Item> tag) { tags.add(tag); return this; }
    public boolean isIn(TagKey<Item> tag) { return tags.contains(tag); }
    /** Only tools harvest a block. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }

    public String getDescriptionId() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    /** Right-click in the air: food starts being eaten, anything else passes. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Eating starts whenever the item has food, even for a full player, because this stub
        // ignores canAlwaysEat; Minecraft fails the use when the player cannot eat.
        if (player.getItemInHand(hand).get(DataComponents.FOOD) != null) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private int maxStackSize = 64;
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties food(FoodProperties food) { components.put(DataComponents.FOOD, food); return this; }
    }
}
