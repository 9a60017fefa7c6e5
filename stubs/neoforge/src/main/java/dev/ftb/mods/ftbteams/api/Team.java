// Stand-in for FTB Teams' Team, not the real mod.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public interface Team {
    UUID getId();
}
