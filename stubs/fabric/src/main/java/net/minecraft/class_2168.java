// Stand-in for Minecraft's ServerCommandSource (class_2168), not the real game: who runs a command, at what permission level.
// Feedback goes to the player's messages.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    private final String name;

    public class_2168(MinecraftServer server, class_3222 player, int level, String name) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.name = name;
    }

    /** getPlayer: null when no player runs it */
    public class_3222 method_44023() {
        return player;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int required) {
        return level >= required;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    /** sendFeedback(supplier, broadcastToOps) */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    public void sendError(class_2561 message) {
        send(message);
    }

    private void send(class_2561 text) {
        if (player != null) player.method_7353(text, false);
    }
}
