/*
 * Supplies GeckoLib with the player's model, texture and animations. Players with slim skins get
 * the Alex geometry, and all others get the Steve geometry. The texture is the player's own skin
 * when there is one. The renderer-aware overloads read the entity being drawn from a
 * GeoReplacedEntityRenderer, while the single-argument overloads return fixed defaults. An
 * animation is looked up first in GeckoLib's global baked cache, then in a local cache filled by
 * loading the file directly, and then in each resource from getAnimationResourceFallbacks.
 */
package cn.dalsatia.friendship.neoforge.client.animation;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.FileLoader;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

public final class FriendshipGeoModel extends GeoModel<AnimatablePlayer> {
    private static final ResourceLocation MODEL_STEVE = ResourceLocation.fromNamespaceAndPath("friendship", "geo/friendship_player.geo.json");
    private static final ResourceLocation MODEL_ALEX = ResourceLocation.fromNamespaceAndPath("friendship", "geo/alex.geo.json");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("friendship", "animations/friendship_player.animation.json");
    private static final ResourceLocation TEXTURE_FALLBACK = ResourceLocation.fromNamespaceAndPath("friendship", "textures/entity/friendship_player.png");
    /**
     * A static, thread-safe map from animation resource to baked animations loaded outside
     * GeckoLib's cache. Entries are only added, after a load succeeds.
     */
    private static final Map<ResourceLocation, BakedAnimations> FALLBACK_CACHE = new ConcurrentHashMap<>();

    @Override
    public ResourceLocation getModelResource(AnimatablePlayer animatable) {
        return MODEL_STEVE;
    }

    @Override
    public ResourceLocation getModelResource(AnimatablePlayer animatable, GeoRenderer<AnimatablePlayer> renderer) {
        // Any other renderer type yields a null entity, which getModelForEntity turns into the
        // Steve model.
        Entity currentEntity = renderer instanceof GeoReplacedEntityRenderer<?, ?> replaced
                ? replaced.getCurrentEntity()
                : null;
        return getModelForEntity(currentEntity);
    }

    @Override
    public ResourceLocation getTextureResource(AnimatablePlayer animatable) {
        return TEXTURE_FALLBACK;
    }

    @Override
    public ResourceLocation getTextureResource(AnimatablePlayer animatable, GeoRenderer<AnimatablePlayer> renderer) {
        if (renderer instanceof GeoReplacedEntityRenderer<?, ?> replaced) {
            Entity currentEntity = replaced.getCurrentEntity();
            if (currentEntity instanceof AbstractClientPlayer player) {
                ResourceLocation skinTexture = player.getSkin().texture();
                // A null skin texture drops through to the bundled fallback texture.
                if (skinTexture != null) {
                    return skinTexture;
                }
            }
        }
        return TEXTURE_FALLBACK;
    }

    @Override
    public ResourceLocation getAnimationResource(AnimatablePlayer animatable) {
        return ANIMATION;
    }

    @Override
    public Animation getAnimation(AnimatablePlayer animatable, String animationName) {
        ResourceLocation animResource = getAnimationResource(animatable);
        // The global cache may lack this file, or hold it without the requested name. Either case
        // goes on to the local loading path.
        BakedAnimations baked = GeckoLibCache.getBakedAnimations().get(animResource);
        Animation anim;
        if (baked != null) {
        anim = baked.getAnimation(animationName);
        if (anim != null) {
            return anim;
        }
    }

        // 全局缓存中没有时，直接从资源文件加载并本地缓存
        baked = FALLBACK_CACHE.get(animResource);
        // A load that fails or returns null is not cached, so it is tried again on every call that
        // misses.
        if (baked == null) {
        try {
            baked = FileLoader.loadAnimationsFile(animResource, Minecraft.getInstance().getResourceManager());
                if (baked != null) {
                    FALLBACK_CACHE.put(animResource, baked);
            }
        } catch (Exception e) {
                FriendshipNeoForge.LOGGER.warn("Failed to load animation fallback: {}", animResource, e);
        }
    }

        if (baked != null) {
        anim = baked.getAnimation(animationName);
        if (anim != null) {
            return anim;
        }
    }

        // Each fallback resource is cached and loaded the same way, and the first one containing
        // the name wins.
        for (ResourceLocation fallback : getAnimationResourceFallbacks(animatable)) {
        baked = FALLBACK_CACHE.get(fallback);
        if (baked == null) {
            try {
                baked = FileLoader.loadAnimationsFile(fallback, Minecraft.getInstance().getResourceManager());
        if (baked != null) {
            FALLBACK_CACHE.put(fallback, baked);
        }
            } catch (Exception e) {
                FriendshipNeoForge.LOGGER.warn("Failed to load fallback animation: {}", fallback, e);
            }
        }
        if (baked != null) {
            anim = baked.getAnimation(animationName);
            if (anim != null) {
                return anim;
            }
        }
        }

        // Null means no source defines this animation name.
        return null;
    }

    public static ResourceLocation getModelForEntity(Entity entity) {
        // Only a client player with the SLIM skin model gets Alex. Null or any other entity gets
        // Steve.
        if (entity instanceof AbstractClientPlayer player && player.getSkin().model() == PlayerSkin.Model.SLIM) {
            return MODEL_ALEX;
        }
        return MODEL_STEVE;
    }
}
