// Stand-in for GeckoLib's GeoModel, not the real library: which model, texture and animation file an animatable uses.
package software.bernie.geckolib.model;

import net.minecraft.class_2960;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    public class_2960 getModelResource(T animatable, GeoRenderer<T> renderer) {
        return getModelResource(animatable);
    }

    public class_2960 getTextureResource(T animatable, GeoRenderer<T> renderer) {
        return getTextureResource(animatable);
    }

    /** Further animation files searched after the main one; none by default. */
    public class_2960[] getAnimationResourceFallbacks(T animatable) {
        return new class_2960[0];
    }

    /** The named animation from the cached animation file, or null. */
    public Animation getAnimation(T animatable, String name) {
        BakedAnimations baked = GeckoLibCache.getBakedAnimations().get(getAnimationResource(animatable));
        return baked == null ? null : baked.getAnimation(name);
    }
}
