/*
 * Gives GeckoLib one shared animatable for replaced player rendering, with a single controller
 * whose predicate picks each player's animation. The predicate checks carry state first and loops
 * the carried animation. Otherwise it reads the action tracker's current state and maps its action
 * code and actor flag to an animation name, unless the state carries its own name. LAST_PLAY_ID
 * remembers, per player UUID, which play id was last started, so an animation restarts only when a
 * new play begins and otherwise keeps running.
 */
package cn.dalsatia.friendship.client.animation;

import cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker;
import cn.dalsatia.friendship.client.action.FriendshipCarryClientState;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoReplacedEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;

@Environment(EnvType.CLIENT)
public final class AnimatablePlayer implements GeoReplacedEntity {
    public static final AnimatablePlayer INSTANCE = new AnimatablePlayer();
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Cleared whenever a player is carried, has no tracked state or maps to no name, so the next
     * play id seen always counts as new.
     */
    private static final Map<UUID, Long> LAST_PLAY_ID = new ConcurrentHashMap<>();

    public static void resetTracking(UUID uuid) {
        LAST_PLAY_ID.remove(uuid);
    }

    private AnimatablePlayer() {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public class_1299<?> getReplacingEntityType() {
        return class_1299.field_6097;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition time 0, so a new animation replaces the previous one without blending ticks.
        controllers.add(new AnimationController<>(this, "action_controller", 0, this::animationPredicate));
    }

    private <E extends GeoAnimatable> PlayState animationPredicate(AnimationState<E> state) {
        class_1297 entity = state.getData(DataTickets.ENTITY);
        if (!(entity instanceof class_1657 player)) {
            // Entities that are not players get no animation.
            return PlayState.STOP;
        }
        UUID uuid = player.method_5667();
        // Being carried outranks any action animation.
        if (FriendshipCarryClientState.isCarried(uuid)) {
            LAST_PLAY_ID.remove(uuid);
            return state.setAndContinue(RawAnimation.begin().thenLoop("animation.friendship_carried"));
        }
        FriendshipActionAnimationTracker.State trackerState = FriendshipActionAnimationTracker.current(player.method_5667());
        if (trackerState == null) {
            LAST_PLAY_ID.remove(uuid);
            return PlayState.STOP;
        }
        String animName;
        if (trackerState.animationName() != null) {
            animName = trackerState.animationName();
        } else {
            animName = switch (trackerState.action()) {
                case 0 -> trackerState.actor() ? "animation.friendship_headpat_actor" : "animation.friendship_headpat_target";
                case 2 -> trackerState.actor() ? "animation.friendship_kick_actor" : "animation.friendship_kick_target";
                case 4 -> trackerState.actor() ? "animation.friendship_throw_actor" : "animation.friendship_throw_target";
                // Actions 5 and 6 animate only the actor; the target side gets null and stops.
                case 5 -> trackerState.actor() ? "animation.friendship_slick" : null;
                case 6 -> trackerState.actor() ? "animation.friendship_kicked" : null;
                // Actions 7 and 8 use one name for both sides; any other code stops.
                case 7 -> "animation.friendship_pat";
                case 8 -> "animation.friendship_Link";
                default -> null;
            };
        }
        if (animName == null) {
            LAST_PLAY_ID.remove(uuid);
            return PlayState.STOP;
        }
        // Same play id as last frame: keep the running animation instead of restarting it
        Long lastPlayId = LAST_PLAY_ID.get(uuid);
        if (lastPlayId != null && lastPlayId == trackerState.playId()) {
            return PlayState.CONTINUE;
        }
        LAST_PLAY_ID.put(uuid, trackerState.playId());
        // The reset is needed because the new name can equal the old one, for example two headpats
        // in a row with play ids 4 then 5; without it the running animation would only continue.
        state.getController().forceAnimationReset();
        return state.setAndContinue(RawAnimation.begin().thenPlay(animName));
    }
}
