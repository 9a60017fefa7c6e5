// Stand-in for FTB Teams' TeamCreatedEvent, not the real mod.
package dev.ftb.mods.ftbteams.api.event;

import net.minecraft.server.level.ServerPlayer;

public class TeamCreatedEvent {
    private final ServerPlayer creator;

    public TeamCreatedEvent(ServerPlayer creator) {
        this.creator = creator;
    }

    public ServerPlayer getCreator() { return creator; }
}
