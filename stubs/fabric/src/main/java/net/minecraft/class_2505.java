// Stand-in for Minecraft's NbtSizeTracker (class_2505), not the real game: a read limit in bytes.
package net.minecraft;

public class class_2505 {
    private final long maxBytes;

    public class_2505(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /** ofUnlimitedBytes */
    public static class_2505 method_53898() {
        return new class_2505(Long.MAX_VALUE);
    }

    public long maxBytes() {
        return maxBytes;
    }
}
