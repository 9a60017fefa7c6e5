// Stand-in for FTB Quests' FTBQuestsEventHandler, not the real mod: the handlers that look up a player's team data.
package dev.ftb.mods.ftbquests;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import net.minecraft.world.entity.player.Player;

public class FTBQuestsEventHandler {
    private boolean hasData(Player player) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        return file != null && file.getTeamData(player).isPresent();
    }

    public boolean playerKill(Player player) { return hasData(player); }
    public boolean playerTick(Player player) { return hasData(player); }
    public boolean changedDimension(Player player) { return hasData(player); }
}
