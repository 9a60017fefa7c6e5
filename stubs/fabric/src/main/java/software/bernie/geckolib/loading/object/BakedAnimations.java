// Stand-in for GeckoLib's BakedAnimations, not the real library: the animations of one animation file, by name.
package software.bernie.geckolib.loading.object;

import java.util.Map;
import software.bernie.geckolib.animation.Animation;

public record BakedAnimations(Map<String, Animation> animations) {
    /** The named animation, or null. */
    public Animation getAnimation(String name) {
        return animations.get(name);
    }
}
