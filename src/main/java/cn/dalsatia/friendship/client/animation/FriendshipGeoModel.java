/*
 * Tells GeckoLib which geometry, texture and animation file to use for the replaced player
 * renderer. When the renderer is a GeoReplacedEntityRenderer, geometry and texture are chosen from
 * the entity it is drawing, using that player's skin data; otherwise fixed fallback resources are
 * used. getAnimation resolves a name by trying GeckoLib's baked cache first. It then tries a
 * direct load of the animation file kept in FALLBACK_CACHE, then repeats those loads for each
 * resource GeckoLib lists as a fallback.
 */
package cn.dalsatia.friendship.client.animation;

import cn.dalsatia.friendship.FriendshipMod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.FileLoader;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

@Environment(EnvType.CLIENT)
public final class FriendshipGeoModel extends GeoModel<AnimatablePlayer> {
    private static final class_2960 MODEL_STEVE = class_2960.method_60655("friendship", "geo/friendship_player.geo.json");
    private static final class_2960 MODEL_ALEX = class_2960.method_60655("friendship", "geo/alex.geo.json");
    private static final class_2960 ANIMATION = class_2960.method_60655("friendship", "animations/friendship_player.animation.json");
    private static final class_2960 TEXTURE_FALLBACK = class_2960.method_60655("friendship", "textures/entity/friendship_player.png");

    /**
     * Holds animation files loaded outside GeckoLib's cache, keyed by resource; null or failed
     * loads are not stored, so they are retried on the next lookup.
     */
    private static final Map<class_2960, BakedAnimations> FALLBACK_CACHE = new ConcurrentHashMap<>();

    @Override
    public class_2960 getModelResource(AnimatablePlayer animatable) {
        // This overload has no renderer and so no entity to inspect, so it always gives the Steve
        // geometry.
        return MODEL_STEVE;
    }

    @Override
    public class_2960 getModelResource(AnimatablePlayer animatable, GeoRenderer<AnimatablePlayer> renderer) {
        class_1297 entity = null;
        if (renderer instanceof GeoReplacedEntityRenderer<?, ?> replaced) {
            // The entity stays null for other renderers, and getModelForEntity then returns the
            // Steve geometry.
            entity = replaced.getCurrentEntity();
        }
        return getModelForEntity(entity);
    }

    @Override
    public class_2960 getTextureResource(AnimatablePlayer animatable) {
        return TEXTURE_FALLBACK;
    }

    @Override
    public class_2960 getTextureResource(AnimatablePlayer animatable, GeoRenderer<AnimatablePlayer> renderer) {
        if (renderer instanceof GeoReplacedEntityRenderer<?, ?> replaced) {
            class_1297 entity = replaced.getCurrentEntity();
            if (entity instanceof class_742 player) {
                // The player's own skin texture is used instead of the bundled one; any other
                // entity or renderer gets TEXTURE_FALLBACK.
                return player.method_52814().comp_1626();
            }
        }
        return TEXTURE_FALLBACK;
    }

    @Override
    public class_2960 getAnimationResource(AnimatablePlayer animatable) {
        return ANIMATION;
    }

    // Looks the animation up in GeckoLib's cache first, then loads the files directly as a fallback
    @Override
    public Animation getAnimation(AnimatablePlayer animatable, String animationName) {
        class_2960 animResource = getAnimationResource(animatable);
        BakedAnimations baked = GeckoLibCache.getBakedAnimations().get(animResource);
        if (baked != null) {
            Animation anim = baked.getAnimation(animationName);
            if (anim != null) {
                return anim;
            }
        }
        // Reached when GeckoLib has not baked this resource or its baked copy lacks the name.
        baked = FALLBACK_CACHE.get(animResource);
        if (baked == null) {
            try {
                // Loads through the client's resource manager; an exception is logged and leaves
                // baked null, so the later steps still run.
                baked = FileLoader.loadAnimationsFile(animResource, class_310.method_1551().method_1478());
                if (baked != null) {
                    FALLBACK_CACHE.put(animResource, baked);
                }
            } catch (Exception exception) {
                FriendshipMod.LOGGER.warn("Failed to load animation fallback: {}", animResource, exception);
            }
        }
        if (baked != null) {
            Animation anim = baked.getAnimation(animationName);
            if (anim != null) {
                return anim;
            }
        }
        // Each fallback resource is checked in order, and the first one containing the name wins.
        for (class_2960 fallback : getAnimationResourceFallbacks(animatable)) {
            baked = FALLBACK_CACHE.get(fallback);
            if (baked == null) {
                try {
                    baked = FileLoader.loadAnimationsFile(fallback, class_310.method_1551().method_1478());
                    if (baked != null) {
                        FALLBACK_CACHE.put(fallback, baked);
                    }
                } catch (Exception exception) {
                    FriendshipMod.LOGGER.warn("Failed to load fallback animation: {}", fallback, exception);
                }
            }
            if (baked != null) {
                Animation anim = baked.getAnimation(animationName);
                if (anim != null) {
                    return anim;
                }
            }
        }
        // Null when no source has an animation of that name.
        return null;
    }

    public static class_2960 getModelForEntity(class_1297 entity) {
        if (entity instanceof class_742 player) {
            class_8685 skin = player.method_52814();
            // Only this one skin model value selects the Alex geometry; every other value and
            // every non-player entity get the Steve geometry.
            if (skin.comp_1629() == class_8685.class_7920.field_41122) {
                return MODEL_ALEX;
            }
            return MODEL_STEVE;
        }
        return MODEL_STEVE;
    }
}
