// Stand-in for Minecraft's BlockEntity (class_2586), not the real game: data kept at a block position.
package net.minecraft;

public class class_2586 {
    private final class_2591<?> type;
    /** world: null until placed */
    protected class_1937 field_11863;
    /** pos */
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private int dirtyCount;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
        this.cachedState = state;
    }

    public class_2591<?> getType() {
        return type;
    }

    public void setWorld(class_1937 world) {
        field_11863 = world;
    }

    /** getCachedState */
    public class_2680 method_11010() {
        return cachedState;
    }

    /** markDirty */
    public void method_5431() {
        dirtyCount++;
    }

    public int dirtyCount() {
        return dirtyCount;
    }

    /** writeNbt */
    protected void method_11007(class_2487 nbt, class_7225.class_7874 lookup) {
    }

    /** readNbt */
    protected void method_11014(class_2487 nbt, class_7225.class_7874 lookup) {
    }

    /** toUpdatePacket */
    public class_2596<class_2602> method_38235() {
        return null;
    }

    /** toInitialChunkDataNbt */
    public class_2487 method_16887(class_7225.class_7874 lookup) {
        return new class_2487();
    }

    /** Host side: the saved form (writeNbt into a fresh compound). */
    public class_2487 save() {
        class_2487 nbt = new class_2487();
        method_11007(nbt, null);
        return nbt;
    }

    /** Host side: loads the saved form (readNbt). */
    public void load(class_2487 nbt) {
        method_11014(nbt, null);
    }
}
