// Stand-in for GeckoLib 4's AnimationController, not the real library: asks its handler what to play.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * process runs the handler: CONTINUE keeps the animation it set, STOP clears it. A forced reset
 * makes the next set animation start over even if it is the same one.
 */
public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private RawAnimation currentRawAnimation;
    private boolean needsReset;
    private int starts;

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

    public int getTransitionTicks() {
        return transitionTicks;
    }

    public PlayState process(AnimationState<T> state) {
        PlayState result = handler.handle(state);
        if (result == PlayState.STOP) currentRawAnimation = null;
        return result;
    }

    public void setAnimation(RawAnimation animation) {
        if (needsReset || currentRawAnimation == null || !animation.toString().equals(currentRawAnimation.toString())) starts++;
        needsReset = false;
        currentRawAnimation = animation;
    }

    public void forceAnimationReset() {
        needsReset = true;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    /** How many times an animation was (re)started on this controller. */
    public int getStarts() {
        return starts;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
