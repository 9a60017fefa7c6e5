/*
 * Intercepts FTB Quests' server-side handling of a player changing team and of a team being
 * created. When the player involved has a "setting_ftb" value of 1, each hook resyncs that
 * player's quest team data and cancels the original handler, so the quest file's own team-change
 * or party-creation logic never runs for that player.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;
import cn.dalsatia.friendship.neoforge.integration.FTBQuestsSyncHelper;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerQuestFile.class)
public class MixinServerQuestFileTeamEvents {
    @Inject(method = "playerChangedTeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void friendship$ignoreTeamChangeForPersonalMode(PlayerChangedTeamEvent event, CallbackInfo ci) {
        ServerPlayer player = event.getPlayer();

        // If the event carries no player, the check short-circuits and the original handler runs
        // unchanged.
        if (player != null && FriendshipNeoForgePlayerSettings.get(player, "setting_ftb", 1) == 1) {
            FTBQuestsSyncHelper.syncTeamData(player);
            ci.cancel();
        }
    }

    @Inject(method = "teamCreated", at = @At("HEAD"), cancellable = true, remap = false)
    private void friendship$ignorePartyCreateForPersonalMode(TeamCreatedEvent event, CallbackInfo ci) {
        ServerPlayer creator = event.getCreator();

        // The same rule applies as in the team-change hook, keyed on the player who created the
        // team.
        if (creator != null && FriendshipNeoForgePlayerSettings.get(creator, "setting_ftb", 1) == 1) {
            FTBQuestsSyncHelper.syncTeamData(creator);
            ci.cancel();
        }
    }
}
