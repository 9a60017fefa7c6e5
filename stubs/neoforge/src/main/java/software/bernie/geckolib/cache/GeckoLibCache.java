// Stand-in for GeckoLib 4's GeckoLibCache, not the real library: the baked animations loaded on resource reload.
package software.bernie.geckolib.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.loading.object.BakedAnimations;

public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedAnimations> ANIMATIONS = new ConcurrentHashMap<>();

    private GeckoLibCache() {
    }

    /** Empty until a resource reload fills it (none happens here, so callers use their fallbacks). */
    public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
        return ANIMATIONS;
    }
}
