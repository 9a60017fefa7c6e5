// Stand-in for FTB Teams's TeamManager, not the real mod: which team a player is in (their own).
package dev.ftb.mods.ftbteams.api;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.class_3222;

public class TeamManager {
    public static final TeamManager INSTANCE = new TeamManager();

    public Optional<Team> getTeamForPlayerID(UUID player) {
        return Optional.of(() -> player);
    }

    public Optional<Team> getTeamForPlayer(class_3222 player) {
        return getTeamForPlayerID(player.method_5667());
    }
}
