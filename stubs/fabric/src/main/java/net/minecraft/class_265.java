// Stand-in for Minecraft's VoxelShape (class_265), not the real game: one box in block coordinates.
package net.minecraft;

public final class class_265 {
    public static final class_265 FULL = new class_265(new class_238(0, 0, 0, 1, 1, 1));

    private final class_238 box;

    public class_265(class_238 box) {
        this.box = box;
    }

    public class_238 box() {
        return box;
    }
}
