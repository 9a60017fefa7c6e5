// Stand-in for Minecraft's Window (class_1041), not the real game: a handle and a scaled size.
package net.minecraft;

public class class_1041 {
    static {
        // No native window here: LWJGL's NULL-handle check is switched off so a GLFW window query on handle 0 reaches
        // the native library, which answers 0 x 0 (GLFW not initialised) instead of throwing.
        if (System.getProperty("org.lwjgl.util.NoChecks") == null) System.setProperty("org.lwjgl.util.NoChecks", "true");
    }

    private final int width = 480;
    private final int height = 270;

    /** getHandle: there is no native window, 0 */
    public long method_4490() {
        return 0L;
    }

    /** getScaledWidth */
    public int method_4486() {
        return width;
    }

    /** getScaledHeight */
    public int method_4502() {
        return height;
    }
}
