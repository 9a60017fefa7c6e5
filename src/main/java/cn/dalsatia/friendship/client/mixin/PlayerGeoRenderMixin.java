/*
 * Hooks the head of the injected render method so that a player with a current action animation,
 * or one who carries or is carried, is drawn by the renderer from
 * FriendshipGeoPlayerRendererAccess. For every other player the hook returns without cancelling,
 * and the original method draws them as usual.
 */
package cn.dalsatia.friendship.client.mixin;

import cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker;
import cn.dalsatia.friendship.client.action.FriendshipCarryClientState;
import cn.dalsatia.friendship.client.animation.FriendshipGeoPlayerRendererAccess;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public class PlayerGeoRenderMixin {
	/**
	 * While an action animation plays for this player, or they carry or are carried, the GeckoLib
	 * renderer draws them in place of the vanilla model.
	 */
	@Inject(method = "method_4215", at = @At("HEAD"), cancellable = true)
	private void friendship$renderGeoPlayer(class_742 player, float yaw, float tickDelta, class_4587 matrices,
			class_4597 vertexConsumers, int light, CallbackInfo ci) {
		// The player's UUID is the key for both the action tracker and the carry state.
		UUID id = player.method_5667();
		if (FriendshipActionAnimationTracker.current(id) == null
				&& !FriendshipCarryClientState.isCarrier(id) && !FriendshipCarryClientState.isCarried(id)) {
			// Returning without cancelling lets the original method run unchanged.
			return;
		}
		FriendshipGeoPlayerRendererAccess.get().method_3936(player, yaw, tickDelta, matrices, vertexConsumers, light);
		// Cancelling after the alternate draw stops the original method from drawing the same
		// player a second time.
		ci.cancel();
	}
}
