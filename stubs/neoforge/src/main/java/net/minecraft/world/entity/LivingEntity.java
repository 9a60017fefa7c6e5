// Stand-in for Minecraft's LivingEntity, not the real game: health, max-health attribute, effects, held items, damage.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private InteractionHand usingHand;
    private boolean sleeping;
    public boolean swinging;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(Attributes.MAX_HEALTH));
        health = getMaxHealth();
    }

    @Override public void setYHeadRot(float v) { yHeadRot = v; }
    @Override public void setYBodyRot(float v) { yBodyRot = v; }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0F, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    @Override public boolean isAlive() { return super.isAlive() && health > 0F; }
    @Override public boolean isPickable() { return isAlive(); }

    public AttributeInstance getAttribute(Attribute a) { return attributes.get(a); }

    public double getAttributeValue(Attribute a) {
        AttributeInstance i = attributes.get(a);
        return i == null ? a.getDefaultValue() : i.getValue();
    }

    public boolean addEffect(MobEffectInstance e) {
        // Replaces any instance of the same effect, where Minecraft merges it by amplifier and
        // duration and can refuse it.
        effects.put(e.getEffect(), e);
        return true;
    }

    public MobEffectInstance getEffect(MobEffect e) { return effects.get(e); }

    public abstract ItemStack getItemInHand(InteractionHand hand);
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public boolean isUsingItem() { return usingHand != null; }
    public void startUsingItem(InteractionHand hand) { if (!getItemInHand(hand).isEmpty()) usingHand = hand; }
    public void stopUsingItem() { usingHand = null; }

    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) { swinging = true; }

    public boolean isSleeping() { return sleeping; }

    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        setOnGround(false);
    }

    /** Eats one of stack: the food's nutrition is not tracked, the stack shrinks. */
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        stack.shrink(1);
        return stack;
    }

    /**
     * Takes damage: LivingDamageEvent.Pre goes through NeoForge.EVENT_BUS first and may change the amount;
     * health then drops by what is left. Returns whether any damage was dealt.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0F) return false;
        // No armour, absorption or hurt cooldown applies here, so every call can lower health.
        LivingDamageEvent.Pre event = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float dealt = event.getNewDamage();
        if (dealt <= 0F) return false;
        // Health can reach 0 with no death handling, unlike Minecraft.
        health = Math.max(0F, health - dealt);
        return true;
    }

    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.tick();
        swinging = false;
        // Effects only count down here; none acts, so regeneration heals nothing.
        effects.values().removeIf(e -> !e.tickDown());
    }
}
