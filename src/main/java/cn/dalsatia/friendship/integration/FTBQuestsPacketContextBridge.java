/*
 * Calls getPlayer and queue on an FTB Quests packet context by reflection, using the public
 * methods of the context's runtime class. getPlayer yields null on failure or on a non-class_3222
 * result. queue runs the task inline on the calling thread if the context's queue cannot be
 * invoked.
 */
package cn.dalsatia.friendship.integration;

import net.minecraft.class_3222;

/**
 * Calls FTB Quests packet context methods by reflection.
 */
public final class FTBQuestsPacketContextBridge {
    private FTBQuestsPacketContextBridge() {
    }

    public static class_3222 getPlayer(Object context) {
        try {
            Object player = context.getClass().getMethod("getPlayer").invoke(context);
            return player instanceof class_3222 serverPlayer ? serverPlayer : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static void queue(Object context, Runnable runnable) {
        try {
            context.getClass().getMethod("queue", Runnable.class).invoke(context, runnable);
        } catch (ReflectiveOperationException e) {
            runnable.run();
        }
    }
}
