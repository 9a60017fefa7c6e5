/*
 * After ServerQuestFile.playerLoggedIn finishes, sends the joining player their personal quest
 * data through FTBQuestsPersonalSync when their setting_ftb value is 1.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;
import cn.dalsatia.friendship.integration.FTBQuestsPersonalSync;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerQuestFile.class)
public class MixinServerQuestFilePlayerLoggedIn {

    @SuppressWarnings("unused")
    @Inject(method = "playerLoggedIn", at = @At("RETURN"), remap = false)
    private void onPlayerLoggedIn(PlayerLoggedInAfterTeamEvent event, CallbackInfo ci) {
        class_3222 player = event.getPlayer();
        if (FriendshipManager.getPlayerSetting(player, "setting_ftb", 1) == 1) {
            FTBQuestsPersonalSync.syncTeamData(player);
        }
    }

}
