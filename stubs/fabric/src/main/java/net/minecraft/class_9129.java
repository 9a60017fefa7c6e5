// Stand-in for Minecraft's RegistryByteBuf (class_9129), not the real game: a packet buffer over a netty ByteBuf, only what this mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Wraps a netty ByteBuf instead of being one, as Minecraft's RegistryByteBuf is, so only the
 * methods shown here can be called.
 */
public class class_9129 {
    private final ByteBuf buf;

    public class_9129(ByteBuf buf) {
        this.buf = buf;
    }

    public class_9129() {
        this(Unpooled.buffer());
    }

    public ByteBuf unwrap() {
        return buf;
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public int readInt() {
        return buf.readInt();
    }

    public float readFloat() {
        return buf.readFloat();
    }

    /** writeBoolean */
    public class_9129 method_52964(boolean v) {
        buf.writeBoolean(v);
        return this;
    }

    /** writeInt */
    public class_9129 method_53002(int v) {
        buf.writeInt(v);
        return this;
    }

    /** writeFloat */
    public class_9129 method_52941(float v) {
        buf.writeFloat(v);
        return this;
    }

    /** writeVarInt */
    public class_9129 method_10804(int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
        return this;
    }

    /** readVarInt */
    public int method_10816() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeVarLong */
    public class_9129 method_10791(long v) {
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
        return this;
    }

    /** readVarLong */
    public long method_10792() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeUuid */
    public class_9129 method_10797(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUuid */
    public UUID method_10790() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    /** writeString (max 32767 chars) */
    public class_9129 method_10814(String s) {
        return method_10788(s, 32767);
    }

    /** writeString with a length limit */
    public class_9129 method_10788(String s, int max) {
        // A string longer than max throws IllegalArgumentException in this stub, where Minecraft
        // throws netty's EncoderException.
        if (s.length() > max) throw new IllegalArgumentException("String too big (" + s.length() + " > " + max + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readString (max 32767 chars) */
    public String method_19772() {
        return method_10800(32767);
    }

    /** readString with a length limit */
    public String method_10800(int max) {
        int len = method_10816();
        // A bad length throws IllegalStateException in this stub, where Minecraft throws netty's
        // DecoderException.
        if (len > max * 3 || len < 0) throw new IllegalStateException("String too long: " + len);
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > max) throw new IllegalStateException("String too long: " + s.length() + " > " + max);
        return s;
    }
}
