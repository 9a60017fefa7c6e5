/*
 * When independent mode is on in config and the client's setting_ftb value is 1 (also assumed when
 * absent), this replaces ClientQuestFile.getTeamData. The lookup is then keyed by the player's own
 * UUID.
 */
package cn.dalsatia.friendship.neoforge.client.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeConfig;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 独立模式下让任务目录直接读取玩家个人的 TeamData。
 */
@Mixin(ClientQuestFile.class)
public class MixinClientQuestFileGetTeamData {
    @Inject(method = "getTeamData", at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetTeamData(Player player, CallbackInfoReturnable<Optional<TeamData>> cir) {
        if (!FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()) {
            return;
        }
        int ftbSetting = FriendshipNeoForgeClientState.playerSettings.getOrDefault("setting_ftb", 1);
        if (ftbSetting != 1) {
            return;
        }

        // The double cast compiles because the mixin class is unrelated to the target type; at
        // runtime this is the ClientQuestFile. Setting a return value cancels the original method,
        // and no entry gives an empty Optional.
        BaseQuestFile self = (BaseQuestFile) (Object) this;
        cir.setReturnValue(Optional.ofNullable(self.getNullableTeamData(player.getUUID())));
    }
}
