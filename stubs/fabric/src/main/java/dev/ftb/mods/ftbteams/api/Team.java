// Stand-in for FTB Teams's Team, not the real mod: a team by id.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public interface Team {
    UUID getId();
}
