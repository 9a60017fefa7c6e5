// Stand-in for Minecraft's PlayerAdvancementTracker (class_2985), not the real game: which criteria a player got.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_2985 {
    private final Map<class_2960, Set<String>> granted = new LinkedHashMap<>();

    /** grantCriterion: false when already granted */
    public boolean method_12878(class_8779 advancement, String criterion) {
        return granted.computeIfAbsent(advancement.id(), k -> new LinkedHashSet<>()).add(criterion);
    }

    public Map<class_2960, Set<String>> granted() {
        return granted;
    }
}
