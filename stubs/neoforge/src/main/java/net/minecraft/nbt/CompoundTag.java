// Stand-in for Minecraft's CompoundTag, not the real game: a named map of tags that stores what is put in.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    public boolean isEmpty() { return tags.isEmpty(); }
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public void remove(String key) { tags.remove(key); }
    public boolean contains(String key) { return tags.containsKey(key); }

    /** True if the key holds a tag of that type (99: any number). */
    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.getId() == type || (type == TAG_ANY_NUMERIC && t.getId() >= TAG_BYTE && t.getId() <= TAG_DOUBLE);
    }

    public void putString(String key, String value) { tags.put(key, new ValueTag(TAG_STRING, value)); }
    public void putInt(String key, int value) { tags.put(key, new ValueTag(TAG_INT, value)); }
    public void putFloat(String key, float value) { tags.put(key, new ValueTag(TAG_FLOAT, value)); }
    public void putByte(String key, byte value) { tags.put(key, new ValueTag(TAG_BYTE, value)); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof int[] a && a.length == 4;
    }

    public UUID getUUID(String key) {
        int[] a = (int[]) ((ValueTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    private Number num(String key) {
        return tags.get(key) instanceof ValueTag v ? v.number() : 0;
    }

    public int getInt(String key) { return num(key).intValue(); }
    public long getLong(String key) { return num(key).longValue(); }
    public float getFloat(String key) { return num(key).floatValue(); }
    public byte getByte(String key) { return num(key).byteValue(); }

    public String getString(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof String s ? s : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) {
            return l;
        }
        return new ListTag();
    }

    public CompoundTag merge(CompoundTag other) {
        // A nested compound is replaced by a copy; the game merges it into a compound already
        // under that key.
        other.tags.forEach((k, v) -> tags.put(k, v.copy()));
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    static CompoundTag readBody(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        byte id;
        while ((id = in.readByte()) != TAG_END) {
            String key = in.readUTF();
            c.tags.put(key, Tag.read(id, in));
        }
        return c;
    }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder("{");
        // Prints keys and strings unquoted and numbers without a suffix, unlike the game's SNBT,
        // which quotes them and writes forms such as 1b or 2.5f.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v.getAsString()));
        return sb.append('}').toString();
    }

    /**
     * Equality is by printed text, so an int 1 and a byte 1 under one key count as equal; the game
     * compares the tags and tells those types apart.
     */
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.getAsString().equals(getAsString()); }
    @Override public int hashCode() { return getAsString().hashCode(); }
    @Override public String toString() { return getAsString(); }
}
