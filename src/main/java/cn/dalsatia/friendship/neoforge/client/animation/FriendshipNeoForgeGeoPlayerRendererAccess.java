/*
 * Holds a single FriendshipGeoPlayerRenderer in a static field, built on the first get() call and
 * reused afterward. Its renderer context is assembled from the running client's entity dispatcher,
 * item and block renderers, hand renderer, resource manager, entity models and font.
 */
package cn.dalsatia.friendship.neoforge.client.animation;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class FriendshipNeoForgeGeoPlayerRendererAccess {
    private static FriendshipGeoPlayerRenderer renderer;

    private FriendshipNeoForgeGeoPlayerRendererAccess() {}

    public static FriendshipGeoPlayerRenderer get() {
        // The renderer is built only on the first call, so that call must come after the client
        // subsystems exist. Otherwise requireNonNull in createContext throws a
        // NullPointerException and no renderer is stored.
        if (renderer == null) {
            renderer = new FriendshipGeoPlayerRenderer(createContext());
        }
        return renderer;
    }

    private static EntityRendererProvider.Context createContext() {
        Minecraft client = Minecraft.getInstance();
        return new EntityRendererProvider.Context(
                Objects.requireNonNull(client.getEntityRenderDispatcher()),
                Objects.requireNonNull(client.getItemRenderer()),
                Objects.requireNonNull(client.getBlockRenderer()),
                Objects.requireNonNull(client.getEntityRenderDispatcher().getItemInHandRenderer()),
                Objects.requireNonNull(client.getResourceManager()),
                Objects.requireNonNull(client.getEntityModels()),
                Objects.requireNonNull(client.font)
        );
    }
}
