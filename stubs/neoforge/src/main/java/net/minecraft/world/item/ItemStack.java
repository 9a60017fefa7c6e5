// Stand-in for Minecraft's ItemStack, not the real game: an item, a count and set components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stacks keep only the components set on them and fall back to the item's defaults, and their NBT
 * uses this stub's own flat layout.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { if (this != EMPTY) count = n; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }
    public boolean is(Item i) { return getItem() == i; }
    public boolean is(TagKey<Item> tag) { return !isEmpty() && item.isIn(tag); }
    public boolean isCorrectToolForDrops(BlockState state) { return !isEmpty() && item.isCorrectToolForDrops(this, state); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        if (isEmpty()) return null;
        return components.containsKey(type) ? (T) components.get(type) : item.getDefaultComponent(type);
    }

    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) components.put(type, value);
        return old;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, n);
        s.components.putAll(components);
        return s;
    }

    /** Takes up to n off this stack into a new one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack s = copyWithCount(taken);
        shrink(taken);
        return s;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /** {id, count} plus block_entity_data / custom_data when set. */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag t = new CompoundTag();
        t.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        t.putInt("count", getCount());
        CustomData be = get(DataComponents.BLOCK_ENTITY_DATA), custom = get(DataComponents.CUSTOM_DATA);
        if (be != null) t.put("block_entity_data", be.copyTag());
        if (custom != null) t.put("custom_data", custom.copyTag());
        return t;
    }

    public CompoundTag save() { return save(null); }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag t) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.getString("id")));
        if (item == null || t.getInt("count") <= 0) return EMPTY;
        ItemStack s = new ItemStack(item, t.getInt("count"));
        if (t.contains("block_entity_data")) s.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(t.getCompound("block_entity_data")));
        if (t.contains("custom_data")) s.set(DataComponents.CUSTOM_DATA, CustomData.of(t.getCompound("custom_data")));
        return s;
    }

    public static ItemStack parseOptional(CompoundTag t) { return parseOptional(null, t); }

    @Override public String toString() { return getCount() + " " + getItem(); }

    /**
     * Minecraft's ItemStack keeps identity equality, but this stub compares item, count and set
     * components, so two separate stacks can be equal here.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && matches(this, s);
    }

    @Override public int hashCode() { return Objects.hash(getItem(), getCount()); }
}
