/*
 * Blocks vanilla attack, held-attack and item-use handling on the client while the local player is
 * a link controller. Each of the three injections runs at the head of its Minecraft method and
 * checks the same condition. It then either cancels the method or lets vanilla proceed.
 */
package cn.dalsatia.friendship.neoforge.mixin;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class LinkVanillaInputMixin {
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void friendship$cancelVanillaAttackDuringLink(CallbackInfoReturnable<Boolean> cir) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && FriendshipNeoForgeClientState.isLinkController(minecraft.player.getUUID())) {
            // Supplies false as startAttack's result and skips its body, so no attack is started.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void friendship$cancelVanillaContinueAttackDuringLink(boolean attacking, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && FriendshipNeoForgeClientState.isLinkController(minecraft.player.getUUID())) {
            // continueAttack returns nothing, so cancelling is enough; the attacking argument is
            // not looked at.
            ci.cancel();
        }
    }

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void friendship$cancelVanillaUseDuringLink(CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && FriendshipNeoForgeClientState.isLinkController(minecraft.player.getUUID())) {
            // Cancelled at HEAD, so none of startUseItem's body runs for a link controller.
            ci.cancel();
        }
    }
}
