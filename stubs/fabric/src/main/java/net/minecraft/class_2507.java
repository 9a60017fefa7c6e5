// Stand-in for Minecraft's NbtIo (class_2507), not the real game: gzip-compressed NBT files.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {
    }

    /** writeCompressed(compound, path) */
    public static void method_30614(class_2487 tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(class_2520.COMPOUND);
            out.writeUTF("");
            tag.write(out);
        }
    }

    /** readCompressed(path, sizeTracker) */
    public static class_2487 method_30613(Path file, class_2505 tracker) throws IOException {
        // NbtIo charges the tracker as it decodes; this stub only compares the compressed file
        // size with the limit, before reading anything.
        if (Files.size(file) > tracker.maxBytes()) throw new IOException("NBT file too big: " + file);
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            if (in.readByte() != class_2520.COMPOUND) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return class_2487.readBody(in);
        }
    }
}
