/*
 * Runs FriendshipManager.handleLinkDisconnect with the leaving class_3222 and its method_5682()
 * result at the start of class_3324.remove.
 */
package cn.dalsatia.friendship.mixin;

import cn.dalsatia.friendship.core.FriendshipManager;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3324.class)
public class PlayerManagerLinkDisconnectMixin {

    /**
     * The hook is not cancellable, so the cleanup runs first and the removal itself still
     * proceeds.
     */
    @Inject(method = "remove", at = @At("HEAD"))
    private void friendship$cleanupLinkBeforeRemove(class_3222 player, CallbackInfo ci) {
        FriendshipManager.handleLinkDisconnect(player.method_5682(), player);
    }
}
