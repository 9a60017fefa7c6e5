// Stand-in for Minecraft's ItemStack (class_1799), not the real game: an item, a count and its components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == null || count <= 0;
    }

    /** getItem: null stands for air */
    public class_1792 method_7909() {
        return method_7960() ? null : item;
    }

    public int getCount() {
        return method_7960() ? 0 : count;
    }

    public void setCount(int c) {
        if (this != field_8037) count = c;
    }

    public int getMaxCount() {
        return item == null ? 64 : item.getMaxCount();
    }

    /** decrement */
    public void method_7934(int n) {
        setCount(count - n);
    }

    /** split: takes up to n off this stack */
    public class_1799 method_7971(int n) {
        int take = Math.min(n, getCount());
        class_1799 out = method_46651(take);
        method_7934(take);
        return out;
    }

    /** copy */
    public class_1799 method_7972() {
        return method_46651(getCount());
    }

    /** copyWithCount */
    public class_1799 method_46651(int n) {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, n);
        c.components.putAll(components);
        return c;
    }

    /** isIn(tag) */
    public boolean method_31573(class_6862<class_1792> tag) {
        return !method_7960() && tag.contains(item);
    }

    /** isSuitableFor(state): the held item is a correct tool for the block's drops */
    public boolean method_7951(class_2680 state) {
        return !method_7960() && item.isSuitableFor(state);
    }

    /** isOf(item) */
    public boolean method_31574(class_1792 other) {
        return !method_7960() && item == other;
    }

    /** get(component): the stack's own value, else the item's default */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) {
        if (method_7960()) return null;
        Object v = components.containsKey(type) ? components.get(type) : item.components.get(type);
        return (T) v;
    }

    /** set(component, value) */
    public <T> void method_57379(class_9331<T> type, T value) {
        if (this != field_8037) components.put(type, value);
    }

    /** {id, count} (components other than block entity data are not saved) */
    public class_2487 toNbt() {
        class_2487 t = new class_2487();
        t.method_10582("id", String.valueOf(item.getId()));
        t.method_10569("count", getCount());
        class_9279 data = method_57824(class_9334.field_49611);
        if (data != null) t.method_10566("block_entity_data", data.copyNbt());
        return t;
    }

    public static class_1799 fromNbt(class_2487 t) {
        class_1792 item = class_1802.byId(t.method_10558("id"));
        if (item == null) return field_8037;
        class_1799 s = new class_1799(item, t.method_10550("count"));
        if (t.method_10545("block_entity_data")) s.method_57379(class_9334.field_49611, class_9279.method_57456(t.getCompound("block_entity_data")));
        return s;
    }

    @Override
    public String toString() {
        return method_7960() ? "empty" : getCount() + " " + item;
    }
}
