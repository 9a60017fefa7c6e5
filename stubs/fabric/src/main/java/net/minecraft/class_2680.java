// Stand-in for Minecraft's BlockState (class_2680), not the real game: one state per block (no properties here).
package net.minecraft;

public final class class_2680 {
    /** air: the state of every empty position */
    public static final class_2680 AIR = new class_2680(null);

    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    public boolean isAir() {
        return block == null;
    }
}
