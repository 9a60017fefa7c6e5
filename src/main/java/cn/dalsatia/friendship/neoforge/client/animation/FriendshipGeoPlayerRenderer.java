/*
 * Renders players through GeckoLib with FriendshipGeoModel and the shared AnimatablePlayer
 * instance. It uses each client player's own skin as the texture and falls back to the superclass
 * lookup for any other Player.
 */
package cn.dalsatia.friendship.neoforge.client.animation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

public final class FriendshipGeoPlayerRenderer extends GeoReplacedEntityRenderer<Player, AnimatablePlayer> {
    public FriendshipGeoPlayerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new FriendshipGeoModel(), AnimatablePlayer.INSTANCE);
    }

    @Override
    public ResourceLocation getTextureLocation(Player entity) {
        if (entity instanceof AbstractClientPlayer ace) {
            return ace.getSkin().texture();
        }
        return super.getTextureLocation(entity);
    }
}
