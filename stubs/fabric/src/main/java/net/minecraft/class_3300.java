// Stand-in for Minecraft's ResourceManager (class_3300), not the real game: finds assets/<namespace>/<path> on the class path.
package net.minecraft;

import java.util.Optional;

public class class_3300 {
    /** getResource */
    public Optional<class_3298> method_14486(class_2960 id) {
        String name = "assets/" + id.toString().replace(':', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = class_3300.class.getClassLoader();
        return loader.getResource(name) == null ? Optional.empty() : Optional.of(new class_3298(loader, name));
    }
}
