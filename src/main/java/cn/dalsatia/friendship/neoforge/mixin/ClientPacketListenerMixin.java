/*
 * Keeps the local player's yaw and pitch from being overwritten by a server position correction
 * while a kick-style animation plays, while the player is carried, or while they control a link.
 * The HEAD injection on handleMovePlayer decides whether to preserve the view and snapshots both
 * angles into per-listener fields. The TAIL injection reads that decision and writes the snapshot
 * back after vanilla has applied the packet. The flag set at HEAD is the only thing passed to
 * TAIL, so the two hooks only work as a pair around one packet.
 */
package cn.dalsatia.friendship.neoforge.mixin;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeClient;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeActionAnimationTracker;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
    @Unique
    private float friendship$savedYaw;
    @Unique
    private float friendship$savedPitch;
    @Unique
    private boolean friendship$preserveView;

    @Inject(method = "handleMovePlayer", at = @At("HEAD"))
    private void friendship$saveYawPitch(ClientboundPlayerPositionPacket packet, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            this.friendship$preserveView = false;
            return;
        }

        FriendshipNeoForgeActionAnimationTracker.State state =
                FriendshipNeoForgeActionAnimationTracker.current(minecraft.player.getUUID());
        // Counts as a kick when the tracked action is 5, 6 or -2, or the animation name is one of
        // the two listed. A null state from the tracker means false.
        boolean kickPlaying = state != null && (state.action() == 5 || state.action() == 6 || state.action() == -2
                || "animation.friendship_slick".equals(state.animationName())
                || "animation.friendship_kicked".equals(state.animationName()));
        boolean carried = FriendshipNeoForgeClientState.isCarried(minecraft.player.getUUID());
        boolean linkController = FriendshipNeoForgeClientState.isLinkController(minecraft.player.getUUID());
        this.friendship$preserveView = kickPlaying || carried || linkController;

        if (this.friendship$preserveView) {
            this.friendship$savedYaw = minecraft.player.getYRot();
            this.friendship$savedPitch = minecraft.player.getXRot();
            if (kickPlaying) {
                // During a kick the body yaw follows the server's rotation and is also published
                // in KICK_BODY_YAW, while the entity yaw itself is still put back at TAIL.
                minecraft.player.setYBodyRot(packet.getYRot());
                FriendshipNeoForgeClient.KICK_BODY_YAW = packet.getYRot();
            }
        }
    }

    @Inject(method = "handleMovePlayer", at = @At("TAIL"))
    private void friendship$restoreYawPitch(ClientboundPlayerPositionPacket packet, CallbackInfo ci) {
        if (!this.friendship$preserveView) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Guards against the player being null at TAIL even though HEAD saw one.
        if (minecraft.player != null) {
            minecraft.player.setYRot(this.friendship$savedYaw);
            minecraft.player.setXRot(this.friendship$savedPitch);
        }
    }
}
