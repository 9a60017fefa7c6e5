/*
 * Routes NeoForge server and player events to the mod's runtime, payload, tutorial and achievement
 * helpers, and turns right-clicks on players and OrderToCook customers into friendship actions.
 * Login and respawn run one shared setup sequence, while logout and clone run one shared teardown,
 * so a replaced player entity is torn down and the player reported by respawn is set up again.
 * Damage handling is a chain where the first matching rule returns: a blocked pair, then a lethal
 * hit Big Cry takes, then revive, then fall-damage tracking. On the server, entity interactions
 * are chosen by the held item (empty hand, flower, food, potion). The client cancels the same item
 * categories with a success result.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.common.AchievementType;
import cn.dalsatia.friendship.neoforge.integration.BigCryIntegration;
import cn.dalsatia.friendship.neoforge.integration.OrderToCookIntegration;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHandActionPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeNamedActionAnimationPayload;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FriendshipNeoForgeEvents {

    private FriendshipNeoForgeEvents() {}

    public static void onServerTick(ServerTickEvent.Post event) {
        // Execute teleport casts and prank kicks on server thread before runtime logic
        FriendshipNeoForgePayloadHandlers.tickTeleportCasts(event.getServer());
        FriendshipNeoForgePayloadHandlers.tickPrankKicks(event.getServer());
        FriendshipNeoForgeRuntime.onServerTick(event.getServer());
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled. The runtime is set up first, then the root
        // advancement is granted and the voice-group and FTB team data are synced.
        if (event.getEntity() instanceof ServerPlayer player) {
            FriendshipNeoForgeRuntime.onPlayerLoggedIn(player);
            FriendshipNeoForgeAchievementHelper.grantRootAdvancement(player);
            FriendshipNeoForgePayloadHandlers.syncVoiceGroupStatus(player);
            FriendshipNeoForgePayloadHandlers.syncFtbPersonalTeamData(player);
        }
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            FriendshipNeoForgeRuntime.onPlayerLoggedOut(player);
            FriendshipNeoForgePayloadHandlers.onPlayerLoggedOut(player);
        }
    }

    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer original) {
            // Clone hands over the old entity, which is torn down exactly as on logout; the
            // replacement is set up by onPlayerRespawn.
            FriendshipNeoForgeRuntime.onPlayerLoggedOut(original);
            FriendshipNeoForgePayloadHandlers.onPlayerLoggedOut(original);
        }
    }

    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            FriendshipNeoForgeRuntime.onPlayerLoggedIn(player);
            FriendshipNeoForgeAchievementHelper.grantRootAdvancement(player);
            FriendshipNeoForgePayloadHandlers.syncVoiceGroupStatus(player);
            FriendshipNeoForgePayloadHandlers.syncFtbPersonalTeamData(player);
        }
    }

    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Both sides must be server players. The viewer receives the tracked player's runtime
        // state when it starts tracking that player.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer tracked) {
            FriendshipNeoForgeRuntime.syncRuntimeStateForTrackedPlayer(viewer, tracked);
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        FriendshipNeoForgeRuntime.onServerStopping(event.getServer());
        FriendshipNeoForgePayloadHandlers.onServerStopping();
        FriendshipNeoForgeTutorialHelper.onServerStopping();
        FriendshipNeoForgeAchievementHelper.onServerStopping();
    }

    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // A hit between two players that the runtime marks as no-damage is zeroed and nothing else
        // runs, so such a hit never reaches revive or the fall check.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker
                && FriendshipNeoForgeRuntime.noDamageBetween(attacker, victim)) {
            event.setNewDamage(0.0F);
            return;
        }
        // Big Cry claims only a hit that would kill, as on Fabric's death hook.
        if (victim.getHealth() - event.getNewDamage() <= 0 && BigCryIntegration.shouldHandleDeath(victim)) {
            // Returning leaves the damage unchanged, so Big Cry handles the lethal hit instead of
            // the revive path. For example, health 4 and damage 6 give -2, which counts as lethal.
            return;
        }
        // tryRevive receives the incoming amount; when it reports a revive, the damage is zeroed
        // so the hit does not land.
        if (FriendshipNeoForgeRuntime.tryRevive(victim, event.getSource(), event.getNewDamage())) {
            event.setNewDamage(0.0F);
            return;
        }
        // Reached only for hits that were not zeroed or handed to Big Cry above.
        if (event.getSource().is(DamageTypes.FALL)) {
            FriendshipNeoForgeAchievementHelper.checkPrankFallDamage(victim, event.getNewDamage());
        }
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Client side: consume interactions that the server handles
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            // A player that is not a ServerPlayer is a client-side copy. Canceling with SUCCESS
            // there matches the interactions the server will consume.
            if (event.getEntity().level().isClientSide && shouldClientConsumeEntityInteraction(event)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }
        // Only main-hand clicks are handled, so the off-hand pass of the same click does nothing.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        // A player taking part in a carry cannot interact with non-player entities; the event is
        // canceled without setting a result.
        if (!(event.getTarget() instanceof ServerPlayer) && FriendshipNeoForgeRuntime.isCarryParticipant(player.getUUID())) {
            event.setCanceled(true);
            return;
        }

        // Both flags are recorded before OrderToCook handles the click, and they decide which
        // animations are sent afterwards.
        boolean wasEmptyHand = event.getHand() == InteractionHand.MAIN_HAND
                && player.getMainHandItem().isEmpty();
        boolean wasFlower = event.getHand() == InteractionHand.MAIN_HAND
                && player.getMainHandItem().is(ItemTags.FLOWERS);

        if (event.getTarget() instanceof LivingEntity living
                && OrderToCookIntegration.handleInteraction(player, living, event.getHand())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            if (wasEmptyHand) {
                // An empty-handed customer interaction broadcasts hand action 0 and also sends the
                // pat animation to every player in the level.
                broadcastHandAction(player, 0);
                for (ServerPlayer viewer : player.serverLevel().players()) {
                    PacketDistributor.sendToPlayer(viewer, new NeoForgeNamedActionAnimationPayload(
                            player.getUUID(), "animation.friendship_pat", 13));
                }
            }
            if (wasFlower) {
                broadcastHandAction(player, 0);
            }
            return;
        }

        if (!(event.getTarget() instanceof ServerPlayer target)) {
            return;
        }

        // From here on the target is always another server player; a player never acts on
        // themself.
        if (player == target) {
            return;
        }

        ItemStack stack = event.getItemStack();

        // Empty hand on friend → headpat
        if (stack.isEmpty()) {
            // A failed headpat is still canceled with SUCCESS, and the error shown depends on the
            // squared block distance. For example, positions 3 apart on x and 1 on z give 9 + 1 =
            // 10, which is above 9, so too_far is shown.
            if (FriendshipNeoForgePayloadHandlers.tryRightClickHeadpat(player, target)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            } else {
                double headpatDist = 3.0;
                if (player.blockPosition().distSqr(target.blockPosition()) > headpatDist * headpatDist) {
                    FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.too_far");
                } else {
                    FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.action_failed");
                }
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // Flower → gift flower
        if (stack.is(ItemTags.FLOWERS)) {
            // One flower is taken only on success. On failure the stack is kept and an error is
            // shown.
            if (FriendshipNeoForgePayloadHandlers.tryGiveFlower(player, target)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                stack.shrink(1);
            } else {
                FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.action_failed");
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // Food → feed (requires friendship)
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            // A blacklisted food returns without canceling, leaving the click to normal handling.
            // The client side also declines to consume blacklisted items.
            if (FriendshipNeoForgeConfig.isFeedItemBlacklisted(stack)) {
                return;
            }
            if (!FriendshipNeoForgeTutorialHelper.areFriends(player, target)) {
                FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.action_failed");
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            // The target eats a one-item copy and the giver's stack then loses one item, so each
            // feed uses exactly one item whatever the stack size.
            target.eat(target.level(), stack.copyWithCount(1), food);
            stack.shrink(1);
            target.level().playSound(null, target.blockPosition(), SoundEvents.PLAYER_BURP,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            // Hand action 1 follows a feed. The tutorial step and the FEED_30 counter are credited
            // to the giver for this target.
            broadcastHandAction(player, 1);
            FriendshipNeoForgeTutorialHelper.markCompleted(player, "tutorial_feed");
            FriendshipNeoForgeAchievementHelper.incrementCounter(
                    player, target, AchievementType.FEED_30, 1);
            return;
        }

        // Potion → give to friend (requires friendship)
        if (stack.is(Items.POTION)) {
            if (!FriendshipNeoForgeTutorialHelper.areFriends(player, target)) {
                FriendshipNeoForgeHudHelper.sendHudError(player, "message.friendship.action_failed");
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            // The potion is not drunk: a one-item copy goes into the target's inventory and the
            // giver's stack loses one item.
            target.getInventory().placeItemBackInInventory(stack.copyWithCount(1));
            stack.shrink(1);
            target.level().playSound(null, target.blockPosition(), SoundEvents.PLAYER_BURP,
                    SoundSource.PLAYERS, 0.6F, 0.8F);
            return;
        }
    }

    /**
     * On the client, determine if this entity interaction should be consumed.
     */
    private static boolean shouldClientConsumeEntityInteraction(PlayerInteractEvent.EntityInteract event) {
        // The client applies the same item categories as the server, so both sides agree on which
        // clicks are consumed.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return false;
        }

        var stack = event.getItemStack();
        var target = event.getTarget();

        // OrderToCook customer
        if (OrderToCookIntegration.isCustomer(target)) {
            // For customers, the blacklist check goes through the integration with the player, not
            // through the config check on the held stack.
            if (OrderToCookIntegration.hasBlacklistedFeedItem(event.getEntity())) {
                return false;
            }
            return stack.isEmpty()
                    || stack.is(ItemTags.FLOWERS)
                    || stack.get(DataComponents.FOOD) != null
                    || stack.is(Items.POTION);
        }

        if (!(target instanceof Player)) {
            return false;
        }

        // Player targets — consume for all interactions that server handles
        if (FriendshipNeoForgeConfig.isFeedItemBlacklisted(stack)) {
            return false;
        }
        // Friendship is not checked on this side, so food or potion clicks on a non-friend are
        // still consumed here, and the server then shows action_failed.
        return stack.isEmpty()
                || stack.is(ItemTags.FLOWERS)
                || stack.get(DataComponents.FOOD) != null
                || stack.is(Items.POTION);
    }

    private static void broadcastHandAction(ServerPlayer actor, int action) {
        // One payload is built and sent to every player in the actor's level, the actor included.
        NeoForgeHandActionPayload payload = new NeoForgeHandActionPayload(actor.getUUID(), action, 0);
        for (ServerPlayer viewer : actor.serverLevel().players()) {
            PacketDistributor.sendToPlayer(viewer, payload);
        }
    }
}
