// Stand-in for Minecraft's LivingEntity (class_1309), not the real game: health, attributes, hands, effects, damage.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    private final Map<class_1320, class_1324> attributes = new HashMap<>();
    private float health;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    private class_1268 activeHand;
    private boolean sleeping;
    private final List<class_1293> effects = new ArrayList<>();
    /** bodyYaw */
    public float field_6283;
    /** prevBodyYaw */
    public float field_6220;
    /** the hand last swung, null if none */
    public class_1268 swingingHand;

    public class_1309(class_1937 world, UUID uuid, String name) {
        super(world, uuid, name);
        health = method_6063();
    }

    /** getAttributeInstance */
    public class_1324 method_5996(class_1320 attribute) {
        return attributes.computeIfAbsent(attribute, a -> new class_1324(a.defaultValue()));
    }

    /** getAttributeBaseValue */
    public double method_45325(class_1320 attribute) {
        return method_5996(attribute).getBaseValue();
    }

    /** getMaxHealth */
    public float method_6063() {
        return (float) method_5996(class_5134.field_23716).getValue();
    }

    /** getHealth */
    public float method_6032() {
        return health;
    }

    /** setHealth, clamped to 0..max */
    public void method_6033(float h) {
        health = Math.max(0.0F, Math.min(h, method_6063()));
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }

    @Override
    public boolean method_5732() {
        return method_5805();
    }

    @Override
    public boolean method_5863() {
        return method_5805();
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : offHand;
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return mainHand;
    }

    /** Host side: puts a stack in a hand. */
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack;
        else offHand = stack;
    }

    /** swingHand */
    public void method_23667(class_1268 hand, boolean fromServer) {
        swingingHand = hand;
    }

    /** setCurrentHand: starts using the item in that hand */
    public void method_6019(class_1268 hand) {
        activeHand = hand;
    }

    /** isUsingItem */
    public boolean method_6115() {
        return activeHand != null;
    }

    /** stopUsingItem */
    public void method_6075() {
        activeHand = null;
    }

    /** jump */
    public void method_6043() {
        method_18800(method_18798().field_1352, 0.42, method_18798().field_1350);
        setOnGround(false);
    }

    /** isSleeping */
    public boolean method_6113() {
        return sleeping;
    }

    /** addStatusEffect */
    public boolean method_6092(class_1293 effect) {
        effects.removeIf(e -> e.type() == effect.type());
        effects.add(effect);
        return true;
    }

    /** eatFood(world, stack, food): the stack shrinks by one */
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        stack.method_7934(1);
        return stack;
    }

    /**
     * Deals damage the way the server does: ALLOW_DAMAGE may cancel it, and a blow that would kill
     * asks ALLOW_DEATH, which may cancel the death. Returns whether damage was applied.
     */
    public boolean damage(class_1282 source, float amount) {
        if (!method_5805() || method_37908().field_9236) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        float left = health - amount;
        if (left <= 0.0F) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                if (health <= 0.0F) health = 1.0F;
                return true;
            }
            health = 0.0F;
            onDeath(source);
            return true;
        }
        health = left;
        return true;
    }

    protected void onDeath(class_1282 source) {
    }
}
