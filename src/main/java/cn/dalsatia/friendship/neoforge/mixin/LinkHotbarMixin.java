/*
 * Makes MultiPlayerGameMode.hasExperience report true whenever the local player is a link
 * controller; for anyone else the original method runs unchanged.
 */
package cn.dalsatia.friendship.neoforge.mixin;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public class LinkHotbarMixin {
    @Inject(method = "hasExperience", at = @At("HEAD"), cancellable = true)
    private void friendship$hasExperienceForLink(CallbackInfoReturnable<Boolean> cir) {
        Minecraft minecraft = Minecraft.getInstance();
        // Setting a return value in a cancellable HEAD callback skips the vanilla body entirely.
        if (minecraft.player != null && FriendshipNeoForgeClientState.isLinkController(minecraft.player.getUUID())) {
            cir.setReturnValue(true);
        }
    }
}
