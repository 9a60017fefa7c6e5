package cn.dalsatia.friendship.integration;

import cn.dalsatia.friendship.FriendshipMod;
import cn.dalsatia.friendship.registry.ModParticles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2400;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_4174;
import net.minecraft.class_9334;

/**
 * Integration for the OrderToCook mod (mod ID "ordertocook").
 * Customers are recognised by the "otc_npc" entity tag.
 */
public final class OrderToCookIntegration {
    private static final boolean LOADED;
    private static final String NPC_TAG = "otc_npc";

    /**
     * The cooldown is per player and customer pair, so one player's clicks never block another
     * player.
     */
    private record PairKey(UUID player, UUID customer) {}
    private static final long DEDUP_COOLDOWN_MS = 300L;
    /**
     * Entries are never removed, so the map grows by one entry per distinct pair.
     */
    private static final Map<PairKey, Long> LAST_INTERACT_TIME = new ConcurrentHashMap<>();

    static {
        LOADED = FabricLoader.getInstance().isModLoaded("ordertocook");
    }

    private OrderToCookIntegration() {
    }

    /**
     * Returns true if the OrderToCook mod is present in the environment.
     */
    public static boolean isLoaded() {
        return LOADED;
    }

    /**
     * Returns true when the target entity is an OrderToCook customer.
     * We treat living entities with the "otc_npc" tag as customers.
     */
    public static boolean isCustomer(class_1297 entity) {
        if (!LOADED) return false;
        if (entity instanceof class_1309) {
            return entity.method_5752().contains(NPC_TAG);
        }
        return false;
    }

    /**
     * Handle player interactions for OTC customers with dedupe cooldown.
     * @return InteractionResult.SUCCESS when handled, PASS otherwise.
     */
    public static class_1269 handleInteraction(class_3222 player, class_1309 customer, class_1268 hand) {
        if (!isCustomer(customer)) return class_1269.field_5811;

        PairKey key = new PairKey(player.method_5667(), customer.method_5667());
        long now = System.currentTimeMillis();
        Long last = LAST_INTERACT_TIME.get(key);
        // Example: a click at 1000 ms is accepted and a click at 1250 ms is swallowed. Because the
        // stamp is only refreshed on accepted clicks, clicks every 200 ms pass at 0, 400, 800 and
        // so on.
        if (last != null && (now - last) < DEDUP_COOLDOWN_MS) {
            // within cooldown: report as handled to avoid double-triggering
            return class_1269.field_5812;
        }
        // The time is recorded before any branch runs, so an interaction that ends in pass still
        // starts the cooldown.
        LAST_INTERACT_TIME.put(key, now);

        class_1799 inHand = player.method_5998(hand);
        class_3218 world = player.method_51469();

        // If player pats with empty main hand -> pat sound and particles
        if (hand == class_1268.field_5808 && player.method_6047().method_7960()) {
            world.method_8396(null, customer.method_24515(), class_3417.field_15051, class_3419.field_15248, 1.0f, 1.0f);
            spawnPatParticles(world, customer);
            return class_1269.field_5812;
        }

        // flowers -> reward flower particle
        if (hand == class_1268.field_5808 && inHand.method_31573(class_3489.field_20344)) {
            // The item is consumed before the particles, so a particle failure still uses up the
            // flower.
            inHand.method_7934(1);
            try {
                world.method_14199(ModParticles.FRIENDSHIP_HEAD, customer.method_23317(), customer.method_23318() + 1.4, customer.method_23321(), 12, 0.5, 0.5, 0.5, 0.03);
            } catch (Exception e) {
                FriendshipMod.LOGGER.warn("Failed to spawn flower particles for customer", e);
            }
            world.method_8396(null, customer.method_24515(), class_3417.field_15197, class_3419.field_15248, 0.7f, 1.4f);
            return class_1269.field_5812;
        }

        // any food item -> consume one and play a sound
        class_4174 food = inHand.method_57824(class_9334.field_50075);
        if (hand == class_1268.field_5808 && food != null) {
            inHand.method_7934(1);
            world.method_8396(null, customer.method_24515(), class_3417.field_19149, class_3419.field_15248, 1.0f, 1.0f);
            return class_1269.field_5812;
        }

        // one specific item -> consume one and play the same sound softer and lower
        if (hand == class_1268.field_5808 && inHand.method_31574(class_1802.field_8574)) {
            inHand.method_7934(1);
            world.method_8396(null, customer.method_24515(), class_3417.field_19149, class_3419.field_15248, 0.6f, 0.8f);
            return class_1269.field_5812;
        }

        return class_1269.field_5811;
    }

    private static void spawnPatParticles(class_3218 world, class_1309 target) {
        try {
            for (int i = 0; i < 3; i++) {
                // Particles land on a ring 0.25 to 0.56 blocks from the target, between 1.2 and
                // 2.1 blocks above its base.
                double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2);
                double radius = ThreadLocalRandom.current().nextDouble(0.25, 0.56);
                double x = target.method_23317() + Math.cos(angle) * radius;
                double y = target.method_23318() + ThreadLocalRandom.current().nextDouble(1.2, 2.1);
                double z = target.method_23321() + Math.sin(angle) * radius;
                // Each of the three particle types is equally likely.
                class_2400 particle = switch (ThreadLocalRandom.current().nextInt(3)) {
                    case 0 -> ModParticles.FRIENDSHIP_GREENHART;
                    case 1 -> ModParticles.FRIENDSHIP_HEAD;
                    default -> ModParticles.FRIENDSHIP_WARMLIGHT;
                };
                world.method_14199(particle, x, y, z, 1, 0.02, 0.03, 0.02, 0.004);
            }
        } catch (Exception e) {
            FriendshipMod.LOGGER.warn("Failed to spawn pat particles for customer", e);
        }
    }
}
