// Stand-in for Minecraft's MinecraftServer, not the real game: one overworld, a world folder, players, commands, ticks.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Host use: {@code new MinecraftServer(worldDir)}, {@link #start()} (posts RegisterCommandsEvent, becomes
 * ServerLifecycleHooks' current server), {@link #tickServer()} per tick, {@link #stop()}.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private Commands commands = new Commands();
    private final java.util.Map<java.util.UUID, Integer> operators = new java.util.HashMap<>();

    public MinecraftServer(Path worldDir) {
        Bootstrap.bootStrap();
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this);
        this.playerList = new PlayerList(this);
        // The world's day time is kept in level.dat across a restart, as the game keeps it.
        try {
            if (Files.exists(levelDat())) overworld.setDayTime(Long.parseLong(Files.readString(levelDat()).trim()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path levelDat() { return worldDir.resolve("level.dat"); }

    public void start() {
        commands = new Commands();
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        // FTB Quests, when present, makes its server quest file as the server starts.
        if (ModList.get().isLoaded("ftbquests")) ServerQuestFile.INSTANCE = new ServerQuestFile(this);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One server tick: ServerTickEvent.Pre, the level ticks, ServerTickEvent.Post. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** ServerStoppingEvent is posted while players are still online; then everyone leaves. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (var p : List.copyOf(playerList.getPlayers())) playerList.remove(p);
        try {
            Files.createDirectories(worldDir);
            Files.writeString(levelDat(), String.valueOf(overworld.getDayTime()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (ServerQuestFile.INSTANCE != null && ServerQuestFile.INSTANCE.server == this) ServerQuestFile.INSTANCE = null;
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    /** Stand-in only: makes a player an operator of the given permission level (0 = none). */
    public void setOperatorLevel(net.minecraft.server.level.ServerPlayer player, int level) {
        operators.put(player.getUUID(), level);
    }

    public int getOperatorLevel(net.minecraft.server.level.ServerPlayer player) {
        return operators.getOrDefault(player.getUUID(), 0);
    }

    /** The console: permission level 4, no player. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }
}
