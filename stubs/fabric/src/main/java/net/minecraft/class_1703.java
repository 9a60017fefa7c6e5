// Stand-in for Minecraft's ScreenHandler (class_1703), not the real game: an open container on the server.
package net.minecraft;

public abstract class class_1703 {
    public final int syncId;
    private final class_3917<?> type;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.syncId = syncId;
    }

    public class_3917<?> getType() {
        return type;
    }

    /** quickMove (shift-click) */
    public abstract class_1799 method_7601(class_1657 player, int index);
}
