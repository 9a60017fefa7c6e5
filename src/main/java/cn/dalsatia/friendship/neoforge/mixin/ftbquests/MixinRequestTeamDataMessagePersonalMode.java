/*
 * Answers FTB Quests' team-data request packet for players with setting_ftb of 1. It queues a sync
 * of their personal data on the packet context and cancels the original handler. An unresolved
 * player, or any other setting, leaves the request to FTB Quests.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsPacketContextBridge;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsSyncHelper;

import dev.ftb.mods.ftbquests.net.RequestTeamDataMessage;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RequestTeamDataMessage.class)
public class MixinRequestTeamDataMessagePersonalMode {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void friendship$requestPersonalTeamData(RequestTeamDataMessage message, @Coerce Object context,
            CallbackInfo ci) {
        ServerPlayer player = FTBQuestsPacketContextBridge.getPlayer(context);
        if (player != null && FriendshipNeoForgePlayerSettings.get(player, "setting_ftb", 1) == 1) {
            // The sync is queued on the context rather than run inline, and the handler is
            // cancelled so only the personal data is sent.
            FTBQuestsPacketContextBridge.queue(context, () -> FTBQuestsSyncHelper.syncTeamData(player));
            ci.cancel();
        }
    }
}
