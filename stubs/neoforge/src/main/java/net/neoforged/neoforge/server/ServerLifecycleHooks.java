// Stand-in for NeoForge's ServerLifecycleHooks, not the real loader: the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Stand-in only: set by MinecraftServer.start / stop. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
