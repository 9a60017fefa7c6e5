// Stand-in for GeckoLib's GeckoLibCache, not the real library: animation files loaded at resource reload, by resource id.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class GeckoLibCache {
    private static final Map<class_2960, BakedAnimations> ANIMATIONS = new HashMap<>();

    private GeckoLibCache() {
    }

    /** Empty until a host loads files into it; the mod then falls back to FileLoader. */
    public static Map<class_2960, BakedAnimations> getBakedAnimations() {
        return ANIMATIONS;
    }
}
