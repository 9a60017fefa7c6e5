// Stand-in for FTB Teams' PlayerChangedTeamEvent, not the real mod.
package dev.ftb.mods.ftbteams.api.event;

import net.minecraft.server.level.ServerPlayer;

public class PlayerChangedTeamEvent {
    private final ServerPlayer player;

    public PlayerChangedTeamEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }
}
