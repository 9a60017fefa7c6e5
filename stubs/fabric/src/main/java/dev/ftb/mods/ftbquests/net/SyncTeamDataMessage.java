// Stand-in for FTB Quests's SyncTeamDataMessage, not the real mod: a team's progress sent to a client.
package dev.ftb.mods.ftbquests.net;

import dev.ftb.mods.ftbquests.quest.TeamData;

public record SyncTeamDataMessage(TeamData teamData) {
}
