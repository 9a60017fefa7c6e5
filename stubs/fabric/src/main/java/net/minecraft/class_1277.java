// Stand-in for Minecraft's SimpleInventory (class_1277), not the real game: a fixed number of slots.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * markDirty does nothing here, and setStack neither caps the count nor marks dirty, unlike
 * Minecraft's SimpleInventory, which notifies its listeners.
 */
public class class_1277 implements class_1263 {
    private final List<class_1799> stacks;

    public class_1277(int size) {
        stacks = new ArrayList<>(Collections.nCopies(size, class_1799.field_8037));
    }

    public int method_5439() {
        return stacks.size();
    }

    public boolean method_5442() {
        for (class_1799 s : stacks) if (!s.method_7960()) return false;
        return true;
    }

    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    public class_1799 method_5434(int slot, int amount) {
        class_1799 s = method_5438(slot);
        return s.method_7960() ? class_1799.field_8037 : s.method_7971(amount);
    }

    public class_1799 method_5441(int slot) {
        class_1799 s = method_5438(slot);
        if (slot >= 0 && slot < stacks.size()) stacks.set(slot, class_1799.field_8037);
        return s;
    }

    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
    }

    public void method_5431() {
    }

    public boolean method_5443(class_1657 player) {
        return true;
    }

    public void method_5448() {
        Collections.fill(stacks, class_1799.field_8037);
    }
}
