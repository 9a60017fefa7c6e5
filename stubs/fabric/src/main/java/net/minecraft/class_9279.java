// Stand-in for Minecraft's NbtComponent (class_9279), not the real game: an NBT compound held by an item stack.
package net.minecraft;

public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** of(nbt): keeps a copy */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.copy());
    }

    public class_2487 copyNbt() {
        return nbt.copy();
    }
}
