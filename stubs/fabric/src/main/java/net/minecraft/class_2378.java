// Stand-in for Minecraft's Registry (class_2378), not the real game: entries by identifier, in registration order.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final class_2960 key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    public class_2378(class_2960 key) {
        this.key = key;
    }

    /** register(registry, id, entry): an id can be used once */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key);
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        if (entry instanceof class_1747 blockItem) blockItem.getBlock().item = blockItem;
        return entry;
    }

    public T get(class_2960 id) {
        return byId.get(id);
    }

    public class_2960 getId(T entry) {
        return ids.get(entry);
    }

    public Map<class_2960, T> entries() {
        return byId;
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
