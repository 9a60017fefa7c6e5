// Stand-in for FTB Teams' TeamManager, not the real mod.
package dev.ftb.mods.ftbteams.api;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public interface TeamManager {
    Optional<Team> getTeamForPlayer(ServerPlayer player);

    Optional<Team> getTeamForPlayerID(UUID playerId);
}
