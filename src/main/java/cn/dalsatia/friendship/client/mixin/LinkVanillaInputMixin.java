/*
 * Three head hooks on the client share one test: the local player is non-null and
 * FriendshipLinkClientState reports it as a controller. When the test holds, each hook stops its
 * vanilla handler before it runs. The test is checked on every call, so normal input comes back as
 * soon as the link state changes.
 */
package cn.dalsatia.friendship.client.mixin;

import cn.dalsatia.friendship.client.action.FriendshipLinkClientState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 联结期间，本地玩家为控制者时取消原版攻击、使用和方块破坏。
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class LinkVanillaInputMixin {
	@Inject(method = "doAttack", at = @At("HEAD"), cancellable = true)
	private void friendship$cancelVanillaAttackDuringLink(CallbackInfoReturnable<Boolean> cir) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 != null && FriendshipLinkClientState.isController(client.field_1724.method_5667())) {
			// doAttack returns a boolean, so this hook cancels by supplying false as the result.
			cir.setReturnValue(false);
		}
	}

	/**
	 * The breaking argument is not read. Block breaking is skipped whatever its value, as long as
	 * the player is a controller.
	 */
	@Inject(method = "handleBlockBreaking", at = @At("HEAD"), cancellable = true)
	private void friendship$cancelVanillaBlockBreakingDuringLink(boolean breaking, CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 != null && FriendshipLinkClientState.isController(client.field_1724.method_5667())) {
			ci.cancel();
		}
	}

	/**
	 * Item use returns nothing, so cancel() stops it with no result.
	 */
	@Inject(method = "doItemUse", at = @At("HEAD"), cancellable = true)
	private void friendship$cancelVanillaUseDuringLink(CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 != null && FriendshipLinkClientState.isController(client.field_1724.method_5667())) {
			ci.cancel();
		}
	}
}
