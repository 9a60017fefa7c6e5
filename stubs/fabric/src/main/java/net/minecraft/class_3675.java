// Stand-in for Minecraft's InputUtil (class_3675), not the real game: which physical keys are down, as the host sets them.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class class_3675 {
    private static final Set<Integer> DOWN = new HashSet<>();

    private class_3675() {
    }

    /** isKeyPressed(window handle, GLFW key code) */
    public static boolean method_15987(long handle, int key) {
        return DOWN.contains(key);
    }

    /** Host: a physical key (GLFW code) goes down or up. */
    public static void setKeyDown(int key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
    }

    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM */
        field_1668
    }
}
