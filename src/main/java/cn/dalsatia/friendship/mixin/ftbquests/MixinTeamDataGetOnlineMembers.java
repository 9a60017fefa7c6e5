/*
 * Limits TeamData.getOnlineMembers to a single player when the team id matches an online player
 * whose setting_ftb value is 1. The hook looks that player up by the team id through the server
 * held by ServerQuestFile. Files that are not ServerQuestFile, ids with no online player, and
 * other setting values fall through to the original member list.
 */
package cn.dalsatia.friendship.mixin.ftbquests;

import cn.dalsatia.friendship.core.FriendshipManager;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TeamData.class)
public abstract class MixinTeamDataGetOnlineMembers {

    /**
     * Shadowed so the hook can read the data's team id and owning file without casting.
     */
    @Shadow(remap = false)
    public abstract UUID getTeamId();

    @Shadow(remap = false)
    public abstract BaseQuestFile getFile();

    @Inject(method = "getOnlineMembers", at = @At("HEAD"), cancellable = true, remap = false)
    private void friendship$getPersonalOnlineMembers(CallbackInfoReturnable<Collection<class_3222>> cir) {
        BaseQuestFile file = getFile();
        if (!(file instanceof ServerQuestFile serverQuestFile)) {
            return;
        }
        // Only data whose team id equals an online player's id finds a player here; ordinary team
        // ids return null and fall through.
        class_3222 player = serverQuestFile.server.method_3760().method_14602(getTeamId());
        if (player != null && FriendshipManager.getPlayerSetting(player, "setting_ftb", 1) == 1) {
            // The result is an immutable single-element list.
            cir.setReturnValue(List.of(player));
        }
    }
}
