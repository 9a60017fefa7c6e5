// Stand-in for GeckoLib 4's RawAnimation, not the real library: the ordered stages to play.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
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
        return stages;
    }

    /**
     * The loop is only a flag here; GeckoLib's Stage carries a loop type and additional wait
     * ticks.
     */
    public record Stage(String animationName, boolean loop) {
    }

    @Override
    public String toString() {
        return stages.toString();
    }
}
