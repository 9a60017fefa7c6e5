// Stand-in for FTB Quests's BaseQuestFile, not the real mod: quests and per-team progress (the mod's mixins hook it).
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1657;

public class BaseQuestFile {
    protected final Map<UUID, TeamData> teamData = new LinkedHashMap<>();
    public final List<Quest> quests = new ArrayList<>();

    public TeamData getOrCreateTeamData(UUID teamId) {
        return teamData.computeIfAbsent(teamId, id -> new TeamData(id, this));
    }

    public TeamData getNullableTeamData(UUID teamId) {
        return teamData.get(teamId);
    }

    /** Without FTB Teams' party lookup here, an entity's team is its own UUID. */
    public TeamData getOrCreateTeamData(class_1297 entity) {
        return getOrCreateTeamData(entity.method_5667());
    }

    public Optional<TeamData> getTeamData(class_1657 player) {
        return Optional.ofNullable(teamData.get(player.method_5667()));
    }
}
