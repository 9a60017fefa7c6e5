/*
 * Answers RequestTeamDataMessage for players whose setting_ftb value is 1. It cancels the original
 * handler and queues FTBQuestsPersonalSync.syncTeamData through FTBQuestsPacketContextBridge. If
 * no player is resolved from the context, the original handler runs.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;
import cn.dalsatia.friendship.integration.FTBQuestsPacketContextBridge;
import cn.dalsatia.friendship.integration.FTBQuestsPersonalSync;

import dev.ftb.mods.ftbquests.net.RequestTeamDataMessage;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RequestTeamDataMessage.class)
public class MixinRequestTeamDataMessagePersonalMode {

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$requestPersonalTeamData(RequestTeamDataMessage message, @Coerce Object context, CallbackInfo ci) {
        class_3222 player = FTBQuestsPacketContextBridge.getPlayer(context);
        if (player == null || FriendshipManager.getPlayerSetting(player, "setting_ftb", 1) != 1) {
            return;
        }

        // The sync runs later on the bridge queue, but the cancel is immediate, so the team data
        // is never sent for these players.
        FTBQuestsPacketContextBridge.queue(context, () -> FTBQuestsPersonalSync.syncTeamData(player));
        ci.cancel();
    }
}
