// Stand-in for GeckoLib's RawAnimation, not the real library: a queue of animation names, each played once or looped.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RawAnimation {
    /** One stage: the animation name and whether it loops. */
    public record Stage(String animationName, boolean loop) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(stages);
    }
}
