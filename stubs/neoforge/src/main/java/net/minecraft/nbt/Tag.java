// Stand-in for Minecraft's NBT Tag, not the real game: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;

    String getAsString();

    /** Reads the payload of a tag whose id has already been read. */
    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case TAG_COMPOUND: return CompoundTag.readBody(in);
            case TAG_LIST: return ListTag.readBody(in);
            default: return ValueTag.readBody(id, in);
        }
    }
}
