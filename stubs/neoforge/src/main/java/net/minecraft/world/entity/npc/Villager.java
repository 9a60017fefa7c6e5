// Stand-in for Minecraft's Villager, not the real game: a named living mob for the host (e.g. an OrderToCook customer, tagged otc_npc).
package net.minecraft.world.entity.npc;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity {
    private final String name;

    public Villager(Level level, String name) {
        super(level, UUID.randomUUID());
        this.name = name;
    }

    @Override public Component getName() { return Component.literal(name); }
    @Override public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }
}
