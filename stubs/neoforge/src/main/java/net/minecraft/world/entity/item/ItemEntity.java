// Stand-in for Minecraft's ItemEntity, not the real game: a dropped stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, UUID.randomUUID());
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() { return item; }
    @Override public boolean isAttackable() { return false; }
    @Override public float getBbWidth() { return 0.25F; }
    @Override public float getBbHeight() { return 0.25F; }
}
