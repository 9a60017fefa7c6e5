// Stand-in for Minecraft's EntityRenderDispatcher (class_898), not the real game: a part of the client's rendering; nothing is drawn.
package net.minecraft;

public class class_898 {
    private final class_759 heldItemRenderer = new class_759();

    /** getHeldItemRenderer */
    public class_759 method_43336() {
        return heldItemRenderer;
    }
}
