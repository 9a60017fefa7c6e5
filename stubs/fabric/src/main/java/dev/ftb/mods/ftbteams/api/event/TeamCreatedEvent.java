// Stand-in for FTB Teams's TeamCreatedEvent, not the real mod: who created the team.
package dev.ftb.mods.ftbteams.api.event;

import net.minecraft.class_3222;

public class TeamCreatedEvent {
    private final class_3222 creator;

    public TeamCreatedEvent(class_3222 creator) {
        this.creator = creator;
    }

    public class_3222 getCreator() {
        return creator;
    }
}
