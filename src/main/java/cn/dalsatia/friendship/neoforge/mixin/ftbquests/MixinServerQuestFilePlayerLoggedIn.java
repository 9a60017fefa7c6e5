/*
 * Sends players with setting_ftb of 1 a sync of their personal team data once the quest file's
 * login handling has finished. Injecting at RETURN places this after everything the original
 * method did, so this sync follows anything that method sent.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsSyncHelper;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerQuestFile.class)
public class MixinServerQuestFilePlayerLoggedIn {
    @Inject(method = "playerLoggedIn", at = @At("RETURN"), remap = false)
    private void onPlayerLoggedIn(PlayerLoggedInAfterTeamEvent event, CallbackInfo ci) {
        ServerPlayer player = event.getPlayer();
        if (FriendshipNeoForgePlayerSettings.get(player, "setting_ftb", 1) == 1) {
            FTBQuestsSyncHelper.syncTeamData(player);
        }
    }
}
