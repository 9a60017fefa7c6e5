// Stand-in for Minecraft's MinecraftServer, not the real game: one overworld, the online players, commands and the save folder.
//
// How a host drives it:
//   MinecraftServer server = new MinecraftServer(saveDir);  // after the mod's onInitialize()
//   server.start();                       // fires CommandRegistrationCallback into the dispatcher, loads advancements
//   class_3222 p = server.join("Alice");  // new player in the overworld, fires JOIN and START_TRACKING
//   server.tick(); server.tick(20);       // worlds and entities tick, then END_SERVER_TICK
//   server.command(p, "friendship admin show");  // runs a command as that player (setPermissionLevel for ops)
//   server.leave(p);                      // fires DISCONNECT, saves save/playerdata/UUID.dat, then PlayerManager.remove
//   (join loads that file again, so inventory, xp, health, game mode and position survive a rejoin)
//   server.stop();                        // fires SERVER_STOPPING, saves the overworld's time and blocks in save/level.dat (start loads it)
// Payloads: see net.fabricmc.fabric.impl.networking.PayloadRouter.
package net.minecraft.server;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

public class MinecraftServer {
    private final Path saveDir;
    private final class_3218 overworld;
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final class_2989 advancements = new class_2989();
    private int ticks;

    public MinecraftServer(Path saveDir) {
        this.saveDir = saveDir;
        this.overworld = new class_3218(this, class_5321.method_29179(class_5321.ofRegistry(class_2960.method_60654("dimension")), class_2960.method_60654("overworld")));
    }

    /** Registers commands (CommandRegistrationCallback) and loads the data pack's advancements. */
    public void start() {
        loadLevel();
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.getDispatcher(), new class_7157(), class_2170.class_5364.field_25419);
        loadAdvancements();
        net.fabricmc.fabric.impl.networking.PayloadRouter.server = this;
        // FTB Quests, when present, makes its server quest file as the server starts.
        if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("ftbquests")) {
            dev.ftb.mods.ftbquests.quest.ServerQuestFile.INSTANCE = new dev.ftb.mods.ftbquests.quest.ServerQuestFile(this);
        }
    }

    /** getOverworld */
    public class_3218 method_30002() {
        return overworld;
    }

    /** getWorlds */
    public Iterable<class_3218> method_3738() {
        return List.of(overworld);
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getCommandManager */
    public class_2170 method_3734() {
        return commandManager;
    }

    /** getAdvancementLoader */
    public class_2989 method_3851() {
        return advancements;
    }

    /** getSavePath */
    public Path method_27050(class_5218 path) {
        return saveDir.resolve(path.relativePath());
    }

    /** Runs a task on the server thread; the stand-in has only one thread, so it runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    public int getTicks() {
        return ticks;
    }

    /** The server console as a command source (level 4). */
    public class_2168 getCommandSource() {
        return new class_2168(this, null, 4, "Server");
    }

    /** A player joins: offline-mode UUID from the name, placed in the overworld, JOIN then START_TRACKING both ways. */
    public class_3222 join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, overworld, id, name);
        player.field_13987 = new class_3244(player);
        loadPlayer(player);
        overworld.addEntity(player);
        playerManager.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, payload -> net.fabricmc.fabric.impl.networking.PayloadRouter.toClient(player, payload), this);
        for (class_3222 other : overworld.method_18456()) {
            if (other == player) continue;
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, player);
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(player, other);
        }
        return player;
    }

    /** A player leaves: DISCONNECT, then the player manager removes them. */
    public void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        savePlayer(player);
        playerManager.method_14611(player);
    }

    private Path playerFile(class_3222 player) {
        return saveDir.resolve("playerdata").resolve(player.method_5667() + ".dat");
    }

    /** Vanilla player data (inventory, xp, health, game mode, position) kept in save/playerdata/UUID.dat. */
    private void savePlayer(class_3222 p) {
        class_2487 tag = new class_2487();
        tag.method_10566("Inventory", p.method_31548().method_7384(new class_2499()));
        tag.method_10569("SelectedItemSlot", p.method_31548().field_7545);
        tag.method_10569("XpLevel", p.field_7520);
        tag.method_10548("XpP", p.field_7510);
        tag.method_10569("XpTotal", p.field_7495);
        tag.method_10548("Health", p.method_6032());
        tag.method_10582("GameMode", p.field_13974.method_14257().name());
        tag.method_10582("Pos", p.method_23317() + "," + p.method_23318() + "," + p.method_23321());
        try {
            Files.createDirectories(playerFile(p).getParent());
            class_2507.method_30614(tag, playerFile(p));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void loadPlayer(class_3222 p) {
        if (!Files.exists(playerFile(p))) return;
        try {
            class_2487 tag = class_2507.method_30613(playerFile(p), class_2505.method_53898());
            p.method_31548().method_7397(tag.method_10554("Inventory", 10));
            p.method_31548().field_7545 = tag.method_10550("SelectedItemSlot");
            p.field_7520 = tag.method_10550("XpLevel");
            p.field_7510 = tag.method_10583("XpP");
            p.field_7495 = tag.method_10550("XpTotal");
            p.method_6033(tag.method_10583("Health"));
            p.field_13974.method_30118(class_1934.valueOf(tag.method_10558("GameMode")));
            String[] pos = tag.method_10558("Pos").split(",");
            p.method_23327(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * The overworld's clocks (tick count, time of day) and placed blocks (registry id, block entity data), kept in
     * save/level.dat so a restart goes on from the same world.
     */
    private void saveLevel() {
        class_2487 tag = new class_2487();
        tag.method_10582("Time", overworld.method_8510() + "," + overworld.method_8532());
        net.minecraft.class_2499 blocks = new net.minecraft.class_2499();
        for (Map.Entry<net.minecraft.class_2338, net.minecraft.class_2680> b : overworld.blocks().entrySet()) {
            class_2960 id = net.minecraft.class_7923.field_41175.getId(b.getValue().method_26204());
            if (id == null) continue;
            class_2487 t = new class_2487();
            t.method_10582("Pos", b.getKey().method_10263() + "," + b.getKey().method_10264() + "," + b.getKey().method_10260());
            t.method_10582("Block", id.toString());
            net.minecraft.class_2586 be = overworld.method_8321(b.getKey());
            if (be != null) t.method_10566("Data", be.save());
            blocks.add(t);
        }
        tag.method_10566("Blocks", blocks);
        try {
            Files.createDirectories(saveDir);
            class_2507.method_30614(tag, saveDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void loadLevel() {
        Path file = saveDir.resolve("level.dat");
        if (!Files.exists(file)) return;
        try {
            class_2487 tag = class_2507.method_30613(file, class_2505.method_53898());
            String[] t = tag.method_10558("Time").split(",");
            overworld.setTime(Long.parseLong(t[0]));
            overworld.setTimeOfDay(Long.parseLong(t[1]));
            net.minecraft.class_2499 blocks = tag.method_10554("Blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                class_2487 b = blocks.getCompound(i);
                String[] p = b.method_10558("Pos").split(",");
                net.minecraft.class_2338 pos = new net.minecraft.class_2338(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                overworld.setBlockState(pos, net.minecraft.class_7923.field_41175.get(class_2960.method_60654(b.method_10558("Block"))).method_9564());
                if (b.method_10545("Data") && overworld.method_8321(pos) != null) overworld.method_8321(pos).load(b.getCompound("Data"));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** One server tick: worlds (and their entities) tick, then END_SERVER_TICK. */
    public void tick() {
        ticks++;
        for (class_3218 w : method_3738()) w.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Runs a command line (without the slash) as a player; returns the command's result, 0 on failure. */
    public int command(class_3222 player, String line) {
        return commandManager.method_44252(player.method_5671(), line);
    }

    /** SERVER_STOPPING, then the server is down. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        saveLevel();
        if (dev.ftb.mods.ftbquests.quest.ServerQuestFile.INSTANCE != null && dev.ftb.mods.ftbquests.quest.ServerQuestFile.INSTANCE.server == this) {
            dev.ftb.mods.ftbquests.quest.ServerQuestFile.INSTANCE = null;
        }
    }

    private void loadAdvancements() {
        try {
            Enumeration<URL> roots = getClass().getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                        scan(fs.getPath("/data"));
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        scan(FileSystems.getFileSystem(uri).getPath("/data"));
                    }
                } else if ("file".equals(uri.getScheme())) {
                    scan(Path.of(uri));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read advancements", e);
        }
    }

    private void scan(Path data) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            files.filter(f -> f.toString().endsWith(".json")).forEach(f -> {
                Path rel = data.relativize(f);
                if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("advancement")) return;
                String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                advancements.add(class_2960.method_60655(rel.getName(0).toString(), path.substring(0, path.length() - 5)));
            });
        }
    }
}
