// Stand-in for Minecraft's GameRenderer (class_757), not the real game: the camera and the floating-item effect (nothing is drawn).
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();
    private class_1799 floatingItem;

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }

    /** showFloatingItem */
    public void method_3189(class_1799 stack) {
        floatingItem = stack;
    }

    /** The last item shown floating, or null. */
    public class_1799 floatingItem() {
        return floatingItem;
    }
}
