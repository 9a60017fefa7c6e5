// Stand-in for Minecraft's Items, not the real game: a few vanilla items, registered under their minecraft ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.food.FoodProperties;

/**
 * Registers a few vanilla items under minecraft ids when the class loads; flower tags are set in
 * code here, while Minecraft loads tags from data.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(new FoodProperties(5, 6.0F, false))));
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(new FoodProperties(4, 2.4F, false))));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(new FoodProperties(8, 12.8F, false))));
    public static final Item POPPY = register("poppy", new Item(new Item.Properties()).addTag(ItemTags.FLOWERS));
    public static final Item DANDELION = register("dandelion", new Item(new Item.Properties()).addTag(ItemTags.FLOWERS));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new PickaxeItem(0, new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new PickaxeItem(3, new Item.Properties().stacksTo(1)));

    private Items() {
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
    }
}
