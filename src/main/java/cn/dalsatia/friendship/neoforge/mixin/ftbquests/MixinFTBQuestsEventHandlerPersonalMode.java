/*
 * Replaces the team-data lookup inside FTB Quests' kill, tick and dimension-change handlers.
 * Players with setting_ftb of 1 get data keyed by their own UUID. For everyone else the redirect
 * reproduces the original getTeamData call.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgePlayerSettings;

import dev.ftb.mods.ftbquests.FTBQuestsEventHandler;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(FTBQuestsEventHandler.class)
public class MixinFTBQuestsEventHandlerPersonalMode {
    @Redirect(
            method = {"playerKill", "playerTick", "changedDimension"},
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/quest/ServerQuestFile;getTeamData(Lnet/minecraft/world/entity/player/Player;)Ljava/util/Optional;"),
            remap = false)
    private Optional<TeamData> friendship$getPersonalTeamData(ServerQuestFile file, Player player) {
        if (player instanceof ServerPlayer serverPlayer
                && FriendshipNeoForgePlayerSettings.get(serverPlayer, "setting_ftb", 1) == 1) {
            // Uses getOrCreateTeamData, so the result does not depend on FTB team membership.
            return Optional.of(file.getOrCreateTeamData(serverPlayer.getUUID()));
        }

        // Fall back to the original team lookup, resolved reflectively
        try {
            // Calls the original method by reflection on the file's runtime class, passing the
            // same player.
            java.lang.reflect.Method method = file.getClass().getMethod("getTeamData", Player.class);
            Object result = method.invoke(file, player);
            if (result instanceof Optional<?> optional) {
                return (Optional<TeamData>) optional;
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }

        // If reflection fails, or returns something other than an Optional, the handler sees empty
        // team data.
        return Optional.empty();
    }
}
