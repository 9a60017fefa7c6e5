// Stand-in for Minecraft's NbtAccounter, not the real game: a byte quota for NBT reads.
package net.minecraft.nbt;

public final class NbtAccounter {
    private final long quota;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public long quota() { return quota; }
}
