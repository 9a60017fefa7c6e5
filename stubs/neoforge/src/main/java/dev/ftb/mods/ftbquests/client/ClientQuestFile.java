// Stand-in for FTB Quests' ClientQuestFile, not the real mod: the quest file as the local client holds it.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class ClientQuestFile extends BaseQuestFile {
    public static ClientQuestFile INSTANCE;

    /** The team data the quest book shows for the local player. */
    public TeamData selfTeamData;

    /** A synced file replaced the old one: it becomes the instance and shows the local player's team. */
    public void onReplaced() {
        INSTANCE = this;
        var player = Minecraft.getInstance().player;
        if (player != null) selfTeamData = getOrCreateTeamData(teamOf(player.getUUID()));
    }

    @Override
    public Optional<TeamData> getTeamData(Player player) { return super.getTeamData(player); }

    @Override
    public boolean isPlayerOnTeam(Player player, TeamData data) { return super.isPlayerOnTeam(player, data); }

    /** Redraws the open quest screen; there is none here. */
    public void refreshGui() {
    }
}
