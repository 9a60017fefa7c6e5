/*
 * Stops ServerQuestFile from reacting to team changes and team creation for players whose
 * setting_ftb value is 1. In both cases the player's personal data is resynced and the original
 * handler is cancelled. When the event has no player, or the setting differs, the original runs as
 * usual.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;
import cn.dalsatia.friendship.integration.FTBQuestsPersonalSync;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerQuestFile.class)
public class MixinServerQuestFileTeamEvents {

    /**
     * The sync comes before the cancel, so the client still receives fresh personal data even
     * though the team-change handling is skipped.
     */
    @Inject(method = "playerChangedTeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void friendship$ignoreTeamChangeForPersonalMode(PlayerChangedTeamEvent event, CallbackInfo ci) {
        class_3222 player = event.getPlayer();
        if (player == null) {
            return;
        }
        if (FriendshipManager.getPlayerSetting(player, "setting_ftb", 1) == 1) {
            FTBQuestsPersonalSync.syncTeamData(player);
            ci.cancel();
        }
    }

    @Inject(method = "teamCreated", at = @At("HEAD"), cancellable = true, remap = false)
    private void friendship$ignorePartyCreateForPersonalMode(TeamCreatedEvent event, CallbackInfo ci) {
        // Only the creator's setting is checked; other members of the new team do not affect the
        // decision.
        class_3222 creator = event.getCreator();
        if (creator == null) {
            return;
        }
        if (FriendshipManager.getPlayerSetting(creator, "setting_ftb", 1) == 1) {
            FTBQuestsPersonalSync.syncTeamData(creator);
            ci.cancel();
        }
    }
}
