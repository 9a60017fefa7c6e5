// Stand-in for Minecraft's RenderTickCounter (class_9779), not the real game: the partial tick of a frame.
package net.minecraft;

public class class_9779 {
    private final float tickDelta;

    public class_9779(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    /** The partial tick. */
    public float tickDelta() {
        return tickDelta;
    }
}
