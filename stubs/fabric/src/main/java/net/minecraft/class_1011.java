// Stand-in for Minecraft's NativeImage (class_1011), not the real game: the PNG bytes of an image, read and written as they are.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class class_1011 {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final byte[] png;

    private class_1011(byte[] png) {
        this.png = png;
    }

    /** read(byte[]): fails unless the bytes are a PNG */
    public static class_1011 method_49277(byte[] bytes) throws IOException {
        if (bytes.length < PNG_SIGNATURE.length || !Arrays.equals(Arrays.copyOf(bytes, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
            throw new IOException("Bad PNG Signature");
        }
        return new class_1011(bytes.clone());
    }

    /** writeTo(File) */
    public void method_4325(File file) throws IOException {
        Files.write(file.toPath(), png);
    }
}
