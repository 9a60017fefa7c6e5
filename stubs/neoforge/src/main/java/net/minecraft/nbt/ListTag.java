// Stand-in for Minecraft's ListTag, not the real game: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return type; }
    @Override public int size() { return list.size(); }
    @Override public Tag get(int i) { return list.get(i); }
    /**
     * Keeps the element type once the list is emptied, so adding a tag of another type then
     * throws; the game resets the type when the list becomes empty.
     */
    @Override public Tag remove(int i) { return list.remove(i); }

    @Override
    public void add(int i, Tag tag) {
        if (type != TAG_END && tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
        list.add(i, tag);
    }

    @Override
    public Tag set(int i, Tag tag) {
        // No type check here, unlike the game, which throws when the tag's type differs from the
        // list's.
        return list.set(i, tag);
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        return i >= 0 && i < list.size() ? list.get(i).getAsString() : "";
    }

    @Override
    public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : list) l.add(t.copy());
        return l;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    static ListTag readBody(DataInput in) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        ListTag l = new ListTag();
        for (int i = 0; i < n; i++) l.add(Tag.read(type, in));
        return l;
    }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder("[");
        for (Tag t : list) sb.append(sb.length() > 1 ? "," : "").append(t.getAsString());
        return sb.append(']').toString();
    }
}
