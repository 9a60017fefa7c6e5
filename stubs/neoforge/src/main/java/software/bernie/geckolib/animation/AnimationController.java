// Stand-in for GeckoLib 4's AnimationController, not the real library: asks its handler what to play.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** process runs the handler: CONTINUE keeps the animation it set, STOP clears it. */
public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private RawAnimation currentRawAnimation;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public T getAnimatable() {
        return animatable;
    }

    public PlayState process(AnimationState<T> state) {
        PlayState result = handler.handle(state);
        if (result == PlayState.STOP) currentRawAnimation = null;
        return result;
    }

    public void setAnimation(RawAnimation animation) {
        currentRawAnimation = animation;
    }

    /** Nothing plays here, so there is nothing to restart. */
    public void forceAnimationReset() {
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
