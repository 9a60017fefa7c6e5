// Stand-in for FTB Quests' SyncTeamDataMessage, not the real mod: a team's data sent to a client.
package dev.ftb.mods.ftbquests.net;

import dev.ftb.mods.ftbquests.quest.TeamData;

public record SyncTeamDataMessage(TeamData teamData) {
}
