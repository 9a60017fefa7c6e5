/*
 * A single GeckoLib replaced-entity animatable is shared by every player. Its one controller
 * chooses, on each evaluation, what the rendered player should show: loop the carried or carrying
 * animation, play a one-shot action animation from FriendshipNeoForgeActionAnimationTracker, or
 * stop. Because the animatable object is shared, per-player memory lives in the static
 * LAST_PLAY_ID map, keyed by UUID. That map records the play id of the one-shot animation last
 * started, so an animation restarts only when a new play id arrives. Entries are dropped whenever
 * a player leaves the one-shot path or resetTracking is called.
 */
package cn.dalsatia.friendship.neoforge.client.animation;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeActionAnimationTracker;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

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

public final class AnimatablePlayer implements GeoReplacedEntity {
    /**
     * Every player is rendered through this one object, so any per-player state must be keyed by
     * UUID rather than stored in instance fields.
     */
    public static final AnimatablePlayer INSTANCE = new AnimatablePlayer();

    /**
     * Removing the entry makes the next matching tracker state restart its animation, even if its
     * play id is unchanged.
     */
    public static void resetTracking(UUID uuid) {
        LAST_PLAY_ID.remove(uuid);
    }

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    private static final Map<UUID, Long> LAST_PLAY_ID = new ConcurrentHashMap<>();

    private AnimatablePlayer() {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public EntityType<?> getReplacingEntityType() {
        return EntityType.PLAYER;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 ticks switches between animations with no blending.
        controllers.add(new AnimationController<>(this, "action_controller", 0, this::animationPredicate));
    }

    private <E extends GeoAnimatable> PlayState animationPredicate(AnimationState<E> state) {
        Entity entity = state.getData(DataTickets.ENTITY);
        if (!(entity instanceof Player player)) {
            return PlayState.STOP;
        }
        UUID uuid = player.getUUID();

        // 被其他玩家背着：循环播放被背动画
        Entity vehicle = player.getVehicle();
        // The carried check runs before the carrying check, so a player who is carried while also
        // carrying someone plays the carried loop.
        if (vehicle instanceof Player) {
            // The entry is cleared so that an action still current when the carry ends starts
            // again from its first frame.
            LAST_PLAY_ID.remove(uuid);
            return state.setAndContinue(RawAnimation.begin().thenLoop("animation.friendship_carried"));
        }
        // 正在背人：循环播放背人动画
        List<Entity> passengers = player.getPassengers();
        // Only the first passenger is inspected. A player whose first passenger is not a Player
        // falls through to the tracked action.
        if (!passengers.isEmpty() && passengers.get(0) instanceof Player) {
            LAST_PLAY_ID.remove(uuid);
            return state.setAndContinue(RawAnimation.begin().thenLoop("animation.friendship_carry"));
        }

        FriendshipNeoForgeActionAnimationTracker.State current = FriendshipNeoForgeActionAnimationTracker.current(uuid);
        if (current == null) {
            LAST_PLAY_ID.remove(uuid);
            return PlayState.STOP;
        }

        String animationName;
        // An explicit animation name from the tracker overrides the mapping from action codes
        // below.
        if (current.animationName() != null) {
            animationName = current.animationName();
        } else {
            // Codes without a case here, such as 1 or 3, give null and so stop. Example: action 5
            // with actor false gives null, and that player shows no animation.
            animationName = switch (current.action()) {
                case 7 -> "animation.friendship_pat";
                case 8 -> "animation.friendship_Link";
                // headpat/kick 按角色拆分：actor=动作方、否则=承受方
                case 0 -> current.actor() ? "animation.friendship_headpat_actor" : "animation.friendship_headpat_target";
                case 2 -> current.actor() ? "animation.friendship_kick_actor" : "animation.friendship_kick_target";
                // throw 按角色拆分：actor=施甩方、否则=被甩方
                case 4 -> current.actor() ? "animation.friendship_throw_actor" : "animation.friendship_throw_target";
                // slick 仅 actor 一方播放，另一方无动画
                case 5 -> current.actor() ? "animation.friendship_slick" : null;
                // kicked 仅 actor 一方播放，另一方无动画
                case 6 -> current.actor() ? "animation.friendship_kicked" : null;
                default -> null;
            };
        }

        if (animationName == null) {
            LAST_PLAY_ID.remove(uuid);
            return PlayState.STOP;
        }

        // 播放ID变化才重置/重播；未变则保持继续播放，避免中途被重启
        Long lastPlayId = LAST_PLAY_ID.get(uuid);
        // The null check comes first because unboxing a missing entry would throw. An equal play
        // id means the same action is still running, so the controller is left to carry on.
        if (lastPlayId != null && lastPlayId == current.playId()) {
            return PlayState.CONTINUE;
        }
        LAST_PLAY_ID.put(uuid, current.playId());
        // The reset makes a new play id start from the first frame, even when the animation name
        // matches the one that just played.
        state.getController().forceAnimationReset();
        // thenPlay runs once, unlike the thenLoop carry animations above.
        return state.setAndContinue(RawAnimation.begin().thenPlay(animationName));
    }

}
