// Stand-in for Minecraft's primitive NBT tags (byte, int, long, float, double, string, int array), not the real game.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override public byte getId() { return id; }
    @Override public Tag copy() { return new ValueTag(id, value instanceof int[] a ? a.clone() : value); }

    Number number() {
        return value instanceof Number n ? n : 0;
    }

    @Override
    public String getAsString() {
        // Int arrays print as [1, 2] and numbers print bare; the game writes [I;1,2] and adds
        // suffixes such as 1b, 5L or 2.5f.
        return value instanceof int[] a ? Arrays.toString(a) : String.valueOf(value);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(number().byteValue());
            case TAG_SHORT -> out.writeShort(number().shortValue());
            case TAG_INT -> out.writeInt(number().intValue());
            case TAG_LONG -> out.writeLong(number().longValue());
            case TAG_FLOAT -> out.writeFloat(number().floatValue());
            case TAG_DOUBLE -> out.writeDouble(number().doubleValue());
            case TAG_STRING -> out.writeUTF((String) value);
            case TAG_INT_ARRAY -> {
                int[] a = (int[]) value;
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            default -> throw new IOException("Unknown tag id " + id);
        }
    }

    static ValueTag readBody(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_BYTE -> new ValueTag(id, in.readByte());
            case TAG_SHORT -> new ValueTag(id, in.readShort());
            case TAG_INT -> new ValueTag(id, in.readInt());
            case TAG_LONG -> new ValueTag(id, in.readLong());
            case TAG_FLOAT -> new ValueTag(id, in.readFloat());
            case TAG_DOUBLE -> new ValueTag(id, in.readDouble());
            case TAG_STRING -> new ValueTag(id, in.readUTF());
            case TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new ValueTag(id, a);
            }
            default -> throw new IOException("Unknown tag id " + id);
        };
    }

    @Override public String toString() { return getAsString(); }
}
