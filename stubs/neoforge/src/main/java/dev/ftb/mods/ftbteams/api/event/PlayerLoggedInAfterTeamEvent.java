// Stand-in for FTB Teams' PlayerLoggedInAfterTeamEvent, not the real mod.
package dev.ftb.mods.ftbteams.api.event;

import net.minecraft.server.level.ServerPlayer;

public class PlayerLoggedInAfterTeamEvent {
    private final ServerPlayer player;

    public PlayerLoggedInAfterTeamEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }
}
