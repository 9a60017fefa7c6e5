// Stand-in for Mojang's NativeImage (blaze3d), not the real game: holds the image file's bytes, no decoding.
package com.mojang.blaze3d.platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class NativeImage implements AutoCloseable {
    private final byte[] bytes;

    public NativeImage(byte[] bytes) {
        this.bytes = bytes;
    }

    public static NativeImage read(InputStream in) throws IOException {
        return new NativeImage(in.readAllBytes());
    }

    public void writeToFile(File file) throws IOException {
        Files.write(file.toPath(), bytes);
    }

    @Override
    public void close() {
    }
}
