// Stand-in for Minecraft's Resource (class_3298), not the real game: one asset file that can be opened.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    private final ClassLoader loader;
    private final String name;

    class_3298(ClassLoader loader, String name) {
        this.loader = loader;
        this.name = name;
    }

    /** getInputStream */
    public InputStream method_14482() throws IOException {
        InputStream in = loader.getResourceAsStream(name);
        if (in == null) throw new FileNotFoundException(name);
        return in;
    }
}
