/*
 * Adds friendly interactions with ordertocook customers, which are living entities tagged otc_npc
 * while that mod is loaded. handleInteraction rejects non-customers and blacklisted held items,
 * then throttles repeats per player and customer pair. It then reacts to the main hand: an empty
 * hand gives a pat with sound and particles, and a flower, food or potion is consumed with
 * effects. isLookingAtCustomer tells whether a customer is in aim or nearby. The throttle map is
 * static, so every call shares it.
 */
package cn.dalsatia.friendship.neoforge.integration;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForge;
import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeConfig;
import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeRegistries;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class OrderToCookIntegration {
    /**
     * Checked once when the class initializes, so isCustomer is false for every entity when the
     * mod is absent.
     */
    private static final boolean LOADED = ModList.get().isLoaded("ordertocook");
    private static final String NPC_TAG = "otc_npc";
    private static final long DEDUP_COOLDOWN_MS = 300;
    /**
     * Holds the wall-clock time of the last accepted interaction for each pair. ConcurrentHashMap
     * lets concurrent calls read and write it.
     */
    private static final Map<PairKey, Long> LAST_INTERACT_TIME = new ConcurrentHashMap<>();

    /**
     * Record equality covers both UUIDs, so one player interacting with two customers is throttled
     * separately for each.
     */
    private record PairKey(UUID player, UUID customer) {
    }

    private OrderToCookIntegration() {
    }

    public static boolean isLoaded() {
        return LOADED;
    }

    public static boolean isCustomer(Entity entity) {
        return LOADED && entity instanceof LivingEntity && entity.getTags().contains(NPC_TAG);
    }

    /**
     * A blacklisted item in either hand blocks every reaction, even the empty-hand pat.
     */
    public static boolean hasBlacklistedFeedItem(Player player) {
        return FriendshipNeoForgeConfig.isFeedItemBlacklisted(player.getMainHandItem())
            || FriendshipNeoForgeConfig.isFeedItemBlacklisted(player.getOffhandItem());
    }

    public static boolean handleInteraction(ServerPlayer player, LivingEntity customer, InteractionHand hand) {
        if (!isCustomer(customer)) {
            return false;
        }
        if (hasBlacklistedFeedItem(player)) {
            return false;
        }

        PairKey key = new PairKey(player.getUUID(), customer.getUUID());
        long now = System.currentTimeMillis();
        Long last = LAST_INTERACT_TIME.get(key);
        // A call inside the window returns true with no effect and leaves the stored time alone.
        // For example, calls at 1000 ms and 1200 ms give one reaction, because 200 < 300, while a
        // call at 1350 ms reacts again.
        if (last != null && now - last < DEDUP_COOLDOWN_MS) {
            return true;
        }
        // The time is stored before the hand is examined, so an off-hand call right after a
        // main-hand one is absorbed as handled, and calls that end in false still start the
        // window.
        LAST_INTERACT_TIME.put(key, now);

        ItemStack inHand = player.getItemInHand(hand);

        // This branch checks the main-hand item directly, so it fires only for the main hand.
        if (hand == InteractionHand.MAIN_HAND && player.getMainHandItem().isEmpty()) {
            player.serverLevel().playSound(null, customer.blockPosition(), SoundEvents.CAT_AMBIENT, SoundSource.PLAYERS, 1.0f, 1.0f);
            spawnPatParticles(player.serverLevel(), customer);
            return true;
        }
        if (hand == InteractionHand.MAIN_HAND && inHand.is(ItemTags.FLOWERS)) {
            // One flower is consumed before the particles. If the particles fail, the failure is
            // logged, but the sound still plays and true is still returned.
            inHand.shrink(1);
            try {
                player.serverLevel().sendParticles(
                    FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD.get(),
                    customer.getX(),
                    customer.getY() + 1.4,
                    customer.getZ(),
                    12,
                    0.5,
                    0.5,
                    0.5,
                    0.03
                );
            } catch (Exception e) {
                FriendshipNeoForge.LOGGER.warn("Failed to spawn flower particles for customer", e);
            }
            player.serverLevel().playSound(null, customer.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.7f, 1.4f);
            return true;
        }

        // The food component is read from whichever hand is used, but it is acted on only for the
        // main hand.
        FoodProperties food = inHand.get(DataComponents.FOOD);
        if (hand == InteractionHand.MAIN_HAND && food != null) {
            inHand.shrink(1);
            player.serverLevel().playSound(null, customer.blockPosition(), SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 1.0f, 1.0f);
            return true;
        }
        // Only the plain potion item matches, so other potion items fall through to false.
        if (hand == InteractionHand.MAIN_HAND && inHand.is(Items.POTION)) {
            inHand.shrink(1);
            player.serverLevel().playSound(null, customer.blockPosition(), SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 0.6f, 0.8f);
            return true;
        }

        // Off-hand calls and unmatched items report the interaction as not handled.
        return false;
    }

    public static boolean isLookingAtCustomer(ServerPlayer player) {
        // Tries the entity that a 5-block look ray meets before any block first. Failing that, it
        // scans every entity in the level, and any customer within 5 blocks (25 = 5²) counts,
        // whether in sight or not.
        HitResult hit = player.pick(5.0, 0.0f, false);
        Vec3 eye = player.getEyePosition();
        Vec3 reach = player.getViewVector(1.0f).scale(5.0);
        // The search box is the player's box stretched along the 5-block view vector and grown by
        // 1. The last argument limits hits to entities nearer than the block hit, in squared
        // distance.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, eye, eye.add(reach),
            player.getBoundingBox().expandTowards(reach).inflate(1.0),
            e -> !e.isSpectator() && e.isPickable(), eye.distanceToSqr(hit.getLocation()));
        if (entityHit != null && isCustomer(entityHit.getEntity())) {
            return true;
        }
        for (Entity nearby : player.serverLevel().getEntities().getAll()) {
            // The player is skipped, and distanceToSqr compares the two entity positions.
            if (nearby != player && isCustomer(nearby) && player.distanceToSqr(nearby) <= 25.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spawns three particles around the target's head. Each one is placed at a random angle, at a
     * radius between 0.25 and 0.56, and at a height 1.2 to 2.1 above the feet. For example, angle
     * 0 and radius 0.4 put a particle 0.4 along x from the target.
     */
    private static void spawnPatParticles(ServerLevel world, LivingEntity target) {
        try {
            for (int i = 0; i < 3; i++) {
                double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0);
                double radius = ThreadLocalRandom.current().nextDouble(0.25, 0.56);
                double x = target.getX() + Math.cos(angle) * radius;
                double y = target.getY() + ThreadLocalRandom.current().nextDouble(1.2, 2.1);
                double z = target.getZ() + Math.sin(angle) * radius;

                DeferredHolder<ParticleType<?>, SimpleParticleType> particle;
                // Each particle picks one of the three types with equal odds.
                switch (ThreadLocalRandom.current().nextInt(3)) {
                    case 0 -> particle = FriendshipNeoForgeRegistries.FRIENDSHIP_GREENHART;
                    case 1 -> particle = FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD;
                    default -> particle = FriendshipNeoForgeRegistries.FRIENDSHIP_WARMLIGHT;
                }

                // One particle per call, with a tiny spread and speed, so each stays near its
                // chosen point.
                world.sendParticles(
                    particle.get(),
                    x,
                    y,
                    z,
                    1,
                    0.02,
                    0.03,
                    0.02,
                    0.004
                );
            }
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.warn("Failed to spawn pat particles for customer", e);
        }
    }
}
