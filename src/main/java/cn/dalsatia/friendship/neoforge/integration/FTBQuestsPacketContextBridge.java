/*
 * Calls getPlayer and queue on a packet context by reflection, so callers need no compile-time
 * type for it.
 */
package cn.dalsatia.friendship.neoforge.integration;

import net.minecraft.server.level.ServerPlayer;

public final class FTBQuestsPacketContextBridge {
    private FTBQuestsPacketContextBridge() {
    }

    public static ServerPlayer getPlayer(Object context) {
        try {
            Object player = context.getClass().getMethod("getPlayer").invoke(context);
            return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    public static void queue(Object context, Runnable runnable) {
        try {
            context.getClass().getMethod("queue", Runnable.class).invoke(context, runnable);
        } catch (ReflectiveOperationException ignored) {
            // If the context has no usable queue method, the task runs at once on the calling
            // thread.
            runnable.run();
        }
    }
}
