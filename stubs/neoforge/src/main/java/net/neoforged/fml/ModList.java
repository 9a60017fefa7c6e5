// Stand-in for FML's ModList, not the real loader: the ids of the mods present (the host marks optional ones).
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge", "friendship"));

    private ModList() {
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Stand-in only: marks a mod as present (before the mod is constructed). */
    public void addLoaded(String modId) { loaded.add(modId); }
}
