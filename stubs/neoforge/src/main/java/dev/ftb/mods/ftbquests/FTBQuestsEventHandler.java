// Stand-in for FTB Quests' FTBQuestsEventHandler, not the real mod: the handlers that look up a player's team data.
package dev.ftb.mods.ftbquests;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import net.minecraft.world.entity.player.Player;

/** Each handler asks ServerQuestFile.getTeamData(Player) itself, where the mod's @Redirect finds the call. */
public class FTBQuestsEventHandler {
    public boolean playerKill(Player player) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        return file != null && file.getTeamData(player).isPresent();
    }

    public boolean playerTick(Player player) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        return file != null && file.getTeamData(player).isPresent();
    }

    public boolean changedDimension(Player player) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        return file != null && file.getTeamData(player).isPresent();
    }
}
