package cn.dalsatia.friendship.neoforge;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PayloadRouter;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Constructs the mod once per JVM as FML does on a client (its listeners sit on the static game
 * bus, so a second construction would run them twice); each test class then starts its own server.
 */
final class ModStart {
    static final IEventBus MOD_BUS = BusBuilder.builder().build();
    private static final Path DIR;

    static {
        try {
            DIR = Files.createTempDirectory("friendship-neo");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLPaths.setGameDir(DIR);
        FMLEnvironment.dist = Dist.CLIENT;
        PayloadRouter.reset();
        new FriendshipNeoForge(MOD_BUS);
        RegisterEvent.postAll(MOD_BUS);
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
    }

    private ModStart() {
    }

    static MinecraftServer server(String world) {
        MinecraftServer server = new MinecraftServer(DIR.resolve(world));
        server.start();
        return server;
    }

    static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), name));
        server.getPlayerList().placeNewPlayer(p);
        return p;
    }
}
