/*
 * Renders players through GeckoLib using the shared AnimatablePlayer and a new FriendshipGeoModel;
 * its texture method returns the player's own skin texture for that player subtype and defers to
 * the parent otherwise.
 */
package cn.dalsatia.friendship.client.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_742;

import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

@Environment(EnvType.CLIENT)
public final class FriendshipGeoPlayerRenderer extends GeoReplacedEntityRenderer<class_1657, AnimatablePlayer> {
    public FriendshipGeoPlayerRenderer(class_5617.class_5618 ctx) {
        super(ctx, new FriendshipGeoModel(), AnimatablePlayer.INSTANCE);
    }

    @Override
    public class_2960 method_3931(class_1657 entity) {
        if (entity instanceof class_742 player) {
            return player.method_52814().comp_1626();
        }
        return super.method_3931(entity);
    }
}
