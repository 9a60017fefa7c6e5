// Stand-in for FTB Teams's TeamManager, not the real mod: which team a player is in (their own, unless a host says otherwise).
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.class_3222;

public class TeamManager {
    public static final TeamManager INSTANCE = new TeamManager();

    private final Map<UUID, UUID> partyOf = new HashMap<>();

    /** Host side: puts a player in a party team. */
    public void setParty(UUID player, UUID team) {
        partyOf.put(player, team);
    }

    public Optional<Team> getTeamForPlayerID(UUID player) {
        UUID team = partyOf.getOrDefault(player, player);
        return Optional.of(() -> team);
    }

    public Optional<Team> getTeamForPlayer(class_3222 player) {
        return getTeamForPlayerID(player.method_5667());
    }
}
