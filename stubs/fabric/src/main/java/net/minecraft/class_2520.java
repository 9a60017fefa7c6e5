// Stand-in for Minecraft's NbtElement (class_2520), not the real game: one NBT value with its type id.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    /**
     * NbtElement also has end (0), short (2), long (4), double (6), byte array (7) and long array
     * (12); this stub has no such types, so read fails on them with "Unknown NBT type".
     */
    byte BYTE = 1, INT = 3, FLOAT = 5, STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11;

    byte type();

    void write(DataOutput out) throws IOException;

    class_2520 copy();

    /** A scalar value (byte, int, float, string, int array) wrapped as an element. */
    record Value(byte type, Object value) implements class_2520 {
        public void write(DataOutput out) throws IOException {
            switch (type) {
                case BYTE -> out.writeByte((Byte) value);
                case INT -> out.writeInt((Integer) value);
                case FLOAT -> out.writeFloat((Float) value);
                case STRING -> out.writeUTF((String) value);
                case INT_ARRAY -> {
                    int[] a = (int[]) value;
                    out.writeInt(a.length);
                    for (int i : a) out.writeInt(i);
                }
                default -> throw new IOException("Unknown NBT type " + type);
            }
        }

        public class_2520 copy() {
            return type == INT_ARRAY ? new Value(type, ((int[]) value).clone()) : this;
        }
    }

    static class_2520 read(byte type, DataInput in) throws IOException {
        switch (type) {
            case BYTE: return new Value(type, in.readByte());
            case INT: return new Value(type, in.readInt());
            case FLOAT: return new Value(type, in.readFloat());
            case STRING: return new Value(type, in.readUTF());
            case INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new Value(type, a);
            }
            case LIST: return class_2499.readBody(in);
            case COMPOUND: return class_2487.readBody(in);
            default: throw new IOException("Unknown NBT type " + type);
        }
    }
}
