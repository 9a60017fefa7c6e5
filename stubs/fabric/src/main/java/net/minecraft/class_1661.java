// Stand-in for Minecraft's PlayerInventory (class_1661), not the real game: 36 main slots and the selected hotbar slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 {
    /** main: slots 0..8 are the hotbar */
    public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    /** selectedSlot */
    public int field_7545;
    public final class_1657 player;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    public class_1799 getMainHandStack() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    /** offerOrDrop: fills matching stacks, then empty slots; what does not fit is dropped (lost here) */
    public void method_7398(class_1799 stack) {
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 s = field_7547.get(i);
            if (!s.method_7960() && s.method_7909() == stack.method_7909() && s.getCount() < s.getMaxCount()) {
                int move = Math.min(stack.getCount(), s.getMaxCount() - s.getCount());
                s.setCount(s.getCount() + move);
                stack.method_7934(move);
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                field_7547.set(i, stack.method_7972());
                stack.setCount(0);
            }
        }
        method_5431();
    }

    /** writeNbt: each non-empty slot as {Slot, id, count} */
    public class_2499 method_7384(class_2499 list) {
        for (int i = 0; i < field_7547.size(); i++) {
            class_1799 s = field_7547.get(i);
            if (s.method_7960()) continue;
            class_2487 tag = s.toNbt();
            tag.putByte("Slot", (byte) i);
            list.add(tag);
        }
        return list;
    }

    /** readNbt: clears, then restores each slot */
    public void method_7397(class_2499 list) {
        method_5448();
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            if (slot < field_7547.size()) field_7547.set(slot, class_1799.fromNbt(tag));
        }
    }

    /** markDirty */
    public void method_5431() {
    }

    /** clear */
    public void method_5448() {
        for (int i = 0; i < field_7547.size(); i++) field_7547.set(i, class_1799.field_8037);
    }
}
