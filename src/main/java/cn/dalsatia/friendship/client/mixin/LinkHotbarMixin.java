/*
 * Hooks the head of hasStatusBars and returns true early while the local player controls a link.
 * Otherwise the vanilla answer is left as is.
 */
package cn.dalsatia.friendship.client.mixin;

import cn.dalsatia.friendship.client.action.FriendshipLinkClientState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 联结期间，本地玩家为控制者时强制显示状态栏。
 */
@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public class LinkHotbarMixin {
	@Inject(method = "hasStatusBars", at = @At("HEAD"), cancellable = true)
	private void friendship$hasStatusBarsForLink(CallbackInfoReturnable<Boolean> cir) {
		class_310 client = class_310.method_1551();
		// When there is no local player, the hook falls through to vanilla instead of
		// dereferencing null.
		if (client.field_1724 != null && FriendshipLinkClientState.isController(client.field_1724.method_5667())) {
			cir.setReturnValue(true);
		}
	}
}
