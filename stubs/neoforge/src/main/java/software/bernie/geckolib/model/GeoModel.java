// Stand-in for GeckoLib 4's GeoModel, not the real library: only what this mod overrides or calls.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public ResourceLocation getModelResource(T animatable, GeoRenderer<T> renderer) {
        return getModelResource(animatable);
    }

    public ResourceLocation getTextureResource(T animatable, GeoRenderer<T> renderer) {
        return getTextureResource(animatable);
    }

    public ResourceLocation[] getAnimationResourceFallbacks(T animatable) {
        return new ResourceLocation[0];
    }

    /** The named animation from the baked cache, or null. */
    public Animation getAnimation(T animatable, String name) {
        // A file absent from the cache gives null here, where GeckoLib throws a GeckoLibException.
        BakedAnimations baked = GeckoLibCache.getBakedAnimations().get(getAnimationResource(animatable));
        return baked == null ? null : baked.getAnimation(name);
    }
}
