/*
 * Wraps the client's handling of position/look packets in a save-then-restore pair. While the
 * local player is playing a kick animation or is being carried, the packet then cannot change the
 * camera's yaw and pitch. The head hook decides whether to preserve the view and stores the angles
 * in instance fields. The tail hook reads those fields, so the two hooks only work as a pair
 * around the same packet.
 */
package cn.dalsatia.friendship.client.mixin;

import cn.dalsatia.friendship.FriendshipClient;
import cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker;
import cn.dalsatia.friendship.client.action.FriendshipCarryClientState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2708;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 踢击动画播放或被携带期间，在客户端忽略位置视角包对视角 yaw/pitch 的改写；
 * 踢击时同时记录本包下发的 yaw 作为身体朝向的渲染基准。
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
	/**
	 * Captured by the head hook and written back by the tail hook. They are only read while
	 * friendship$preserveView is true.
	 */
	@Unique
	private float friendship$savedYaw;
	@Unique
	private float friendship$savedPitch;
	/**
	 * Reset on every packet, and set to false when there is no player. A value left from an
	 * earlier packet therefore never triggers a restore.
	 */
	@Unique
	private boolean friendship$preserveView;

	@Inject(method = "onPlayerPositionLook", at = @At("HEAD"))
	private void friendship$saveYawPitch(class_2708 packet, CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) {
			friendship$preserveView = false;
			return;
		}
		FriendshipActionAnimationTracker.State state = FriendshipActionAnimationTracker.current(client.field_1724.method_5667());
		// Action codes 5, 6 and -2, and either of the two named animations, all count as a kick. A
		// null state counts as no kick.
		boolean kickPlaying = state != null
				&& (state.action() == 5
				|| state.action() == 6
				|| state.action() == -2
				|| "animation.friendship_slick".equals(state.animationName())
				|| "animation.friendship_kicked".equals(state.animationName()));
		boolean carried = FriendshipCarryClientState.isCarried(client.field_1724.method_5667());
		friendship$preserveView = kickPlaying || carried;
		if (friendship$preserveView) {
			friendship$savedYaw = client.field_1724.method_36454();
			friendship$savedPitch = client.field_1724.method_36455();
			// For a kick only, the packet's yaw goes into field_6283, field_6220 and
			// KICK_BODY_YAW. The body then follows the packet while the camera keeps its saved
			// angles.
			if (kickPlaying) {
				client.field_1724.field_6283 = packet.method_11736();
				client.field_1724.field_6220 = packet.method_11736();
				FriendshipClient.KICK_BODY_YAW = packet.method_11736();
			}
		}
	}

	@Inject(method = "onPlayerPositionLook", at = @At("TAIL"))
	private void friendship$restoreYawPitch(class_2708 packet, CallbackInfo ci) {
		// Runs after vanilla has applied the packet. The player is read from the client again, so
		// it gets its own null check.
		if (friendship$preserveView) {
			class_310 client = class_310.method_1551();
			if (client.field_1724 != null) {
				client.field_1724.method_36456(friendship$savedYaw);
				client.field_1724.method_36457(friendship$savedPitch);
			}
		}
	}
}
