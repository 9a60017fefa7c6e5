// Stand-in for FTB Quests' ClientQuestFile, not the real mod: the quest file as the local client holds it, with its own team's data.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class ClientQuestFile extends BaseQuestFile {
    /** The local player's team data (the mod's mixin points it at the personal team). */
    public TeamData selfTeamData;
    private int guiRefreshes;

    /** Every player is on their own team here. */
    private UUID teamIdOf(class_1657 player) {
        return player.method_5667();
    }

    /** The data of the player's team, if the file has it. */
    public Optional<TeamData> getTeamData(class_1657 player) {
        return Optional.ofNullable(getNullableTeamData(teamIdOf(player)));
    }

    public boolean isPlayerOnTeam(class_1657 player, TeamData teamData) {
        return teamIdOf(player).equals(teamData.getTeamId());
    }

    /** The file was replaced by a new one from the server: self team data is looked up again. */
    public void onReplaced() {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null) selfTeamData = getTeamData(player).orElse(null);
    }

    /** The quest screens would be redrawn; counted. */
    public void refreshGui() {
        guiRefreshes++;
    }

    public int guiRefreshes() {
        return guiRefreshes;
    }
}
