// Stand-in for Minecraft's NbtList (class_2499), not the real game: a list of NBT elements of one type.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public byte type() {
        return LIST;
    }

    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).type();
    }

    @Override
    public class_2520 get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int i, class_2520 e) {
        if (!items.isEmpty() && e.type() != elementType()) throw new UnsupportedOperationException("Trying to add tag of type " + e.type() + " to list of " + elementType());
        items.add(i, e);
    }

    @Override
    public class_2520 set(int i, class_2520 e) {
        // NbtList.set throws UnsupportedOperationException when the new element's type differs
        // from the list's; this stub replaces the element without that check.
        return items.set(i, e);
    }

    @Override
    public class_2520 remove(int i) {
        return items.remove(i);
    }

    public class_2487 getCompound(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2499 copy() {
        class_2499 l = new class_2499();
        for (class_2520 e : items) l.items.add(e.copy());
        return l;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (class_2520 e : items) e.write(out);
    }

    static class_2499 readBody(DataInput in) throws IOException {
        byte t = in.readByte();
        int n = in.readInt();
        class_2499 l = new class_2499();
        for (int i = 0; i < n; i++) l.items.add(class_2520.read(t, in));
        return l;
    }
}
