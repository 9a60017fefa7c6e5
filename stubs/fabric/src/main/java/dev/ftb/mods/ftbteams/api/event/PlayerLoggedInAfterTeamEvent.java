// Stand-in for FTB Teams's PlayerLoggedInAfterTeamEvent, not the real mod: the player it is about.
package dev.ftb.mods.ftbteams.api.event;

import net.minecraft.class_3222;

public class PlayerLoggedInAfterTeamEvent {
    private final class_3222 player;

    public PlayerLoggedInAfterTeamEvent(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
