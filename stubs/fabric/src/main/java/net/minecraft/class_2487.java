// Stand-in for Minecraft's NbtCompound (class_2487), not the real game: named NBT values, kept in insertion order.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public byte type() {
        return COMPOUND;
    }

    /** put */
    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(key, value);
    }

    /** putInt */
    public void method_10569(String key, int v) {
        entries.put(key, new Value(INT, v));
    }

    /** putString */
    public void method_10582(String key, String v) {
        entries.put(key, new Value(STRING, v));
    }

    /** putFloat */
    public void method_10548(String key, float v) {
        entries.put(key, new Value(FLOAT, v));
    }

    public void putByte(String key, byte v) {
        entries.put(key, new Value(BYTE, v));
    }

    /** putUuid: stored as four ints */
    public void method_25927(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        entries.put(key, new Value(INT_ARRAY, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    /** containsUuid */
    public boolean method_25928(String key) {
        return entries.get(key) instanceof Value v && v.type() == INT_ARRAY && ((int[]) v.value()).length == 4;
    }

    /** getUuid */
    public UUID method_25926(String key) {
        int[] a = (int[]) ((Value) entries.get(key)).value();
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** contains(key) */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** contains(key, type); type 99 means any number */
    public boolean method_10573(String key, int type) {
        class_2520 e = entries.get(key);
        if (e == null) return false;
        // The real NbtCompound also counts short, long and double under 99; this stub has none of
        // those types.
        if (type == 99) return e.type() == BYTE || e.type() == INT || e.type() == FLOAT;
        return e.type() == type;
    }

    private Number number(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Number n ? n : 0;
    }

    /** getInt: 0 when absent */
    public int method_10550(String key) {
        return number(key).intValue();
    }

    /** getFloat: 0 when absent */
    public float method_10583(String key) {
        return number(key).floatValue();
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    /** getString: "" when absent */
    public String method_10558(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof String s ? s : "";
    }

    /** getList(key, elementType): an empty list when absent or of another element type */
    public class_2499 method_10554(String key, int elementType) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.elementType() == elementType)) return list;
        return new class_2499();
    }

    public class_2487 getCompound(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2487 copy() {
        class_2487 c = new class_2487();
        entries.forEach((k, v) -> c.entries.put(k, v.copy()));
        return c;
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().type());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static class_2487 readBody(DataInput in) throws IOException {
        class_2487 c = new class_2487();
        for (byte t = in.readByte(); t != 0; t = in.readByte()) {
            String key = in.readUTF();
            c.entries.put(key, class_2520.read(t, in));
        }
        return c;
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes through toString here, unlike NbtCompound, which compares its entry maps,
        // so entry order matters and values that print alike match: an int 1 equals a byte 1 or a
        // string "1".
        return o instanceof class_2487 c && c.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Unlike the real SNBT text, values carry no type suffix and strings are not quoted, so a
        // byte 1 and a string x give {a:1,b:x}.
        StringBuilder b = new StringBuilder("{");
        entries.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof Value val && val.value() instanceof int[] a ? java.util.Arrays.toString(a) : v instanceof Value val2 ? val2.value() : v));
        return b.append('}').toString();
    }
}
