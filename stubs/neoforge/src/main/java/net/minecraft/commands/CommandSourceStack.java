// Stand-in for Minecraft's CommandSourceStack, not the real game: who runs a command, with a permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    /** player may be null (the console). */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return player; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** Feedback to the runner's chat; broadcast to other operators (level 2+) when allowLogging. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component c = message.get();
        if (player != null) player.sendSystemMessage(c);
        if (allowLogging) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (p != player && server.getOperatorLevel(p) >= 2) p.sendSystemMessage(c);
            }
        }
    }

    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(message);
    }
}
