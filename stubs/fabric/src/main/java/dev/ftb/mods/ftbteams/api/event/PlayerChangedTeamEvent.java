// Stand-in for FTB Teams's PlayerChangedTeamEvent, not the real mod: the player it is about.
package dev.ftb.mods.ftbteams.api.event;

import net.minecraft.class_3222;

public class PlayerChangedTeamEvent {
    private final class_3222 player;

    public PlayerChangedTeamEvent(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
