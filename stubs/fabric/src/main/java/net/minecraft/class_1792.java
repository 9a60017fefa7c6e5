// Stand-in for Minecraft's Item (class_1792), not the real game: max stack size and default components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 {
    private final int maxCount;
    final Map<class_9331<?>, Object> components;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.components = new HashMap<>(settings.components);
    }

    public int getMaxCount() {
        return maxCount;
    }

    /** Whether this item harvests the block (a correct tool): only tools do. */
    public boolean isSuitableFor(class_2680 state) {
        return false;
    }

    /** The id this item was registered under, or null. */
    public class_2960 getId() {
        return class_7923.field_41178.getId(this);
    }

    @Override
    public String toString() {
        class_2960 id = getId();
        return id == null ? "unregistered item" : id.toString();
    }

    /** Item.Settings */
    public static class class_1793 {
        int maxCount = 64;
        final Map<class_9331<?>, Object> components = new HashMap<>();

        /** maxCount */
        public class_1793 method_7889(int max) {
            maxCount = max;
            return this;
        }

        /** Host side: makes the item a food. */
        public class_1793 food(class_4174 food) {
            components.put(class_9334.field_50075, food);
            return this;
        }
    }
}
