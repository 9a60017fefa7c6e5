// Stand-in for Minecraft's TagKey (class_6862), not the real game: a named tag; its members live here since there are no data packs.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class class_6862<T> {
    private static final Map<class_2960, Set<Object>> MEMBERS = new HashMap<>();
    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    /** of(registryKey, id) */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    public void add(T value) {
        MEMBERS.computeIfAbsent(id, k -> new HashSet<>()).add(value);
    }

    public boolean contains(T value) {
        return MEMBERS.getOrDefault(id, Set.of()).contains(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_6862<?> t && t.id.equals(id) && t.registry.equals(registry);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
