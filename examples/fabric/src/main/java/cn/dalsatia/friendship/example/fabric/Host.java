package cn.dalsatia.friendship.example.fabric;

import cn.dalsatia.bigcry.fabric.player.BigCryFabricPlayerStateManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.net.SyncTeamDataMessage;
import io.github.reserveword.imblocker.common.IMBlockerConfig;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.impl.networking.PayloadRouter;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8111;
import net.minecraft.class_8710;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

/**
 * The Fabric example host: turns one typed line into stand-in calls and returns what came back, one string per line.
 *
 * <p>API (what the example's main and the tests use):
 * <pre>
 *   Host host = new Host(saveDir);            // fresh save folder; nothing runs yet
 *   List&lt;String&gt; out = host.run("join Alice");  // one line in, everything new out
 *   host.player("Alice"), host.server(), host.client()   // stand-in objects, for assertions
 * </pre>
 * The mod is loaded once per JVM, as Fabric Loader would: {@code fabric.mod.json}'s {@code main} entry points, then
 * {@code client}; its {@code voicechat} plugins are registered per server when {@code mod voicechat} was given. The run
 * folder is {@code FabricLoader.getInstance().getGameDir()} (set it before the first Host starts). The server starts
 * on the first verb that needs it ({@code start} does it explicitly); {@code stop} stops it, and a later verb starts a
 * new one on the same save folder. Static state of the mod and stand-ins is shared by every Host in a JVM: registries,
 * the mod's config, the client's HUD and action state, and what an integration class saw when it was first loaded
 * ({@code mod ID} marks a mod present for this Host's server only; an integration that caches the answer in a static,
 * e.g. OrderToCookIntegration and BigCryIntegration, keeps the answer of the JVM's first use: Maven runs each test
 * class in its own JVM, so give every test of a class the same {@code mod} lines). A test gets a fresh save folder and
 * a fresh server per Host; stop it at the end.
 *
 * <p>The first player who joins becomes the local client; {@code client NAME} switches it, and {@code look} and
 * {@code key} switch it to NAME when needed. Other players are remote: {@code send} injects what their client would send.
 * {@code key ... shift} holds Shift, which is also the sneak key: the player sneaks while the key is pressed.
 * {@code wait MS} lets wall-clock time pass, then ticks the client once (its timed gates, e.g. the link's 1.5 s cast);
 * {@code type TEXT} types into the open screen, then presses Enter.
 *
 * <p>Output lines, in this order after each verb (everything new since the last verb):
 * <pre>
 *   ok ... | error: ... | usage: ...          the verb's own result
 *   ok screen NAME / screen: "text" @x,y      (screen verb) the open screen's class and its drawn text
 *   payload NAME: Record[field=value, ...]    a server-to-client payload that reached NAME's client
 *   message NAME: SyncTeamDataMessage[team=T] a message sent to NAME through Architectury's NetworkManager
 *   chat NAME: text {key(args)}               a chat line ({@code actionbar NAME: ...} for overlay lines)
 *   menu NAME: title, N slots                 a container NAME's server player newly has open
 *   advancement NAME: id criterion            an advancement criterion granted
 *   screen opened: Class | screen closed      the local client's screen changed
 *   imblocker whitelist: Class                a screen class newly in IMBlocker's whitelist
 *   hud: text                                 a HUD line the local client draws that it did not draw before
 *   file: save/... | config/... (N bytes)     a file written or changed under the save folder or the run folder's config
 * </pre>
 */
public final class Host {
    static final String USAGE = "usage: start | join NAME | leave NAME | client NAME | tick [N] | day N | tp NAME X Y Z | sneak NAME on|off"
            + " | hold NAME ITEM|empty [COUNT] | look NAME TARGET|X Y Z|none | use NAME TARGET | attack NAME TARGET"
            + " | damage NAME AMOUNT [by NAME|fall] | cmd NAME COMMAND... | op NAME | send NAME PAYLOAD ARGS..."
            + " | key NAME interact|prank|use|inventory [shift] | screen [close] | click X Y | type TEXT | wait MS"
            + " | place NAME X Y Z | useblock NAME X Y Z | break NAME X Y Z | mod ID | cry NAME on|off | spawn customer NAME | stop";
    private static final List<String> OPTIONAL_MODS = List.of("voicechat", "big_cry", "ordertocook", "imblocker", "ftbquests");
    private static final long PRANK_GRACE_MS = 170;
    private static boolean loaded;
    private static final List<VoicechatPlugin> voicePlugins = new ArrayList<>();

    private final Path saveDir;
    private final Set<String> mods = new LinkedHashSet<>();
    private MinecraftServer server;
    private VoicechatServerApi voice;
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    private final Map<String, class_1309> customers = new LinkedHashMap<>();
    private final List<String> out = new ArrayList<>();
    private int deliveredSeen;
    private int sentSeen;
    private final Map<class_1657, class_1703> menusSeen = new IdentityHashMap<>();
    private Set<Class<?>> whitelistSeen = Set.copyOf(IMBlockerConfig.bakedScreenWhitelist);
    private final Map<class_1657, Integer> messagesSeen = new IdentityHashMap<>();
    private final Set<String> advancementsSeen = new HashSet<>();
    private List<String> hudSeen = List.of();
    private class_437 screenSeen;
    private final Map<Path, String> fileStamps = new HashMap<>();

    public Host(Path saveDir) {
        this.saveDir = saveDir;
        for (String id : OPTIONAL_MODS) FabricLoader.getInstance().removeMod(id);
        snapshotFiles(false);
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 player(String name) {
        return players.get(name);
    }

    public class_310 client() {
        return class_310.method_1551();
    }

    public Path saveDir() {
        return saveDir;
    }

    /** Runs one line and returns what came back (see the class comment). */
    public List<String> run(String line) {
        out.clear();
        String[] a = line.trim().split("\\s+");
        try {
            if (!line.isBlank() && !line.trim().startsWith("#") && !verb(a, line.trim())) out.add(USAGE);
        } catch (IllegalArgumentException e) {
            out.add("error: " + e.getMessage());
        }
        collect();
        return new ArrayList<>(out);
    }

    private boolean verb(String[] a, String line) {
        String v = a[0];
        int n = a.length;
        switch (v) {
            case "mod" -> {
                if (n != 2) return false;
                if (server != null) throw new IllegalArgumentException("mod must come before the server starts");
                FabricLoader.getInstance().addMod(a[1]);
                mods.add(a[1]);
                out.add("ok mod " + a[1] + " present");
            }
            case "start" -> {
                if (n != 1) return false;
                start();
                out.add("ok server started, save " + saveDir);
            }
            case "join" -> {
                if (n != 2) return false;
                start();
                if (players.containsKey(a[1])) throw new IllegalArgumentException(a[1] + " is already online");
                class_3222 p = server.join(a[1]);
                players.put(a[1], p);
                if (voice != null) voice.connect(p.method_5667());
                out.add("ok " + a[1] + " joined at " + pos(p));
                if (client().field_1724 == null) attachClient(p);
            }
            case "leave" -> {
                if (n != 2) return false;
                class_3222 p = online(a[1]);
                if (client().field_1724 != null && client().field_1724.method_5667().equals(p.method_5667())) client().leaveWorld();
                server.leave(p);
                players.remove(a[1]);
                if (voice != null) voice.disconnect(p.method_5667());
                out.add("ok " + a[1] + " left");
            }
            case "client" -> {
                if (n != 2) return false;
                attachClient(online(a[1]));
            }
            case "tick" -> {
                if (n > 2) return false;
                int t = n == 2 ? integer(a[1]) : 1;
                start();
                for (int i = 0; i < t; i++) tick();
                out.add("ok ticked " + t + ", server tick " + server.getTicks());
            }
            case "day" -> {
                if (n != 2) return false;
                start();
                server.method_30002().setTimeOfDay(integer(a[1]) * 24000L);
                out.add("ok day " + a[1]);
            }
            case "tp" -> {
                if (n != 5) return false;
                class_1297 e = entity(a[1]);
                e.method_23327(number(a[2]), number(a[3]), number(a[4]));
                out.add("ok " + a[1] + " at " + pos(e));
            }
            case "sneak" -> {
                if (n != 3) return false;
                online(a[1]).method_5660(onOff(a[2]));
                out.add("ok " + a[1] + " sneaking " + a[2]);
            }
            case "hold" -> {
                if (n != 3 && n != 4) return false;
                class_3222 p = online(a[1]);
                class_1792 item = a[2].equals("empty") ? null : class_1802.byId(a[2]);
                if (item == null && !a[2].equals("empty")) throw new IllegalArgumentException("no item " + a[2]);
                p.setStackInHand(class_1268.field_5808, item == null ? class_1799.field_8037 : new class_1799(item, n == 4 ? integer(a[3]) : 1));
                out.add("ok " + a[1] + " holds " + p.method_6047());
            }
            case "look" -> {
                if (n != 3 && n != 5) return false;
                look(a);
            }
            case "use", "attack" -> {
                if (n != 3) return false;
                class_3222 p = online(a[1]);
                class_1297 target = entity(a[2]);
                var r = v.equals("use") ? p.field_13987.interactEntity(target, class_1268.field_5808) : p.field_13987.attackEntity(target);
                out.add("ok " + v + " -> " + result(r) + (target instanceof class_1309 l ? ", " + a[2] + " health " + l.method_6032() : ""));
            }
            case "damage" -> {
                if (n != 3 && !(n == 4 && a[3].equals("fall")) && !(n == 5 && a[3].equals("by"))) return false;
                class_1309 target = (class_1309) entity(a[1]);
                class_1282 source = n == 3 ? new class_1282(class_8111.key("generic"), null)
                        : n == 4 ? new class_1282(class_8111.field_42345, null)
                        : new class_1282(class_8111.key("player_attack"), entity(a[4]));
                boolean hit = target.damage(source, (float) number(a[2]));
                out.add("ok damage " + (hit ? "applied" : "cancelled") + ", " + a[1] + " health " + target.method_6032());
            }
            case "cmd" -> {
                if (n < 3) return false;
                class_3222 p = online(a[1]);
                String command = line.substring(line.indexOf(a[1], 3) + a[1].length()).trim();
                if (command.startsWith("/")) command = command.substring(1);
                out.add("ok cmd -> " + server.command(p, command));
            }
            case "op" -> {
                if (n != 2) return false;
                online(a[1]).setPermissionLevel(4);
                out.add("ok " + a[1] + " is op (level 4)");
            }
            case "send" -> {
                if (n < 3) return false;
                class_8710 payload = payload(a[2], Arrays.copyOfRange(a, 3, n));
                PayloadRouter.toServer(online(a[1]), payload);
                out.add("ok sent " + payload);
            }
            case "key" -> {
                if (n != 3 && !(n == 4 && a[3].equals("shift"))) return false;
                key(online(a[1]), a[2], n == 4);
            }
            case "screen" -> {
                if (n == 2 && a[1].equals("close") && client().field_1755 != null) {
                    client().field_1755.method_25404(256, 0, 0);
                    out.add("ok escape pressed, screen " + (client().field_1755 == null ? "closed" : "still open"));
                    return true;
                }
                if (n != 1) return false;
                screen();
            }
            case "click" -> {
                if (n != 3) return false;
                class_437 s = client().field_1755;
                if (s == null) throw new IllegalArgumentException("no screen open");
                double x = number(a[1]), y = number(a[2]);
                boolean handled = s.method_25402(x, y, 0);
                if (client().field_1755 == s) s.method_25406(x, y, 0);
                out.add("ok click -> " + (handled ? "handled" : "not handled"));
            }
            case "type" -> {
                if (n < 2) return false;
                class_437 s = client().field_1755;
                if (s == null) throw new IllegalArgumentException("no screen open");
                String text = line.substring(4).trim();
                for (char ch : text.toCharArray()) s.method_25400(ch, 0);
                s.method_25404(257, 0, 0); // Enter
                out.add("ok typed \"" + text + "\", Enter");
            }
            case "wait" -> {
                if (n != 2) return false;
                sleep(integer(a[1]));
                if (server != null && client().field_1724 != null) {
                    client().track(server.method_30002());
                    client().tick();
                }
                out.add("ok waited " + a[1] + " ms");
            }
            case "place", "useblock", "break" -> {
                if (n != 5) return false;
                class_3222 p = online(a[1]);
                class_2338 bp = new class_2338(integer(a[2]), integer(a[3]), integer(a[4]));
                if (v.equals("place")) {
                    out.add("ok place -> " + result(p.field_13974.placeBlock(bp)));
                } else if (v.equals("break")) {
                    out.add("ok break -> " + (p.field_13974.breakBlock(bp) ? "broken" : "nothing"));
                } else {
                    class_3965 hit = new class_3965(new class_243(bp.method_10263() + 0.5, bp.method_10264() + 0.5, bp.method_10260() + 0.5),
                            class_2350.UP, bp, false);
                    out.add("ok useblock -> " + result(p.field_13974.method_14262(p, p.method_37908(), p.method_6047(), class_1268.field_5808, hit)));
                }
            }
            case "cry" -> {
                if (n != 3) return false;
                BigCryFabricPlayerStateManager.get(online(a[1]).method_5667()).crying = onOff(a[2]);
                out.add("ok " + a[1] + " crying " + a[2]);
            }
            case "spawn" -> {
                if (n != 3 || !a[1].equals("customer")) return false;
                start();
                if (customers.containsKey(a[2]) || players.containsKey(a[2])) throw new IllegalArgumentException(a[2] + " exists");
                class_3218 w = server.method_30002();
                class_1309 c = new class_1309(w, UUID.nameUUIDFromBytes(("Customer:" + a[2]).getBytes(StandardCharsets.UTF_8)), a[2]);
                c.method_5752().add("otc_npc");
                w.addEntity(c);
                customers.put(a[2], c);
                out.add("ok customer " + a[2] + " (" + c.method_5667() + ") at " + pos(c));
            }
            case "stop" -> {
                if (n != 1) return false;
                stop();
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Loads the mod once per JVM, then starts a server on the save folder if none runs. */
    private void start() {
        if (server != null) return;
        loadMod();
        if (client().field_1724 != null) client().leaveWorld();
        PayloadRouter.delivered.clear();
        deliveredSeen = 0;
        NetworkManager.sent.clear();
        sentSeen = 0;
        server = new MinecraftServer(saveDir);
        server.start();
        if (mods.contains("voicechat")) {
            voice = new VoicechatServerApi();
            EventRegistration events = new EventRegistration();
            for (VoicechatPlugin plugin : voicePlugins) {
                plugin.initialize(new VoicechatApi());
                plugin.registerEvents(events);
            }
            events.post(new VoicechatServerStartedEvent(voice));
        }
    }

    private void stop() {
        if (server == null) throw new IllegalArgumentException("server not running");
        if (client().field_1724 != null) client().leaveWorld();
        for (class_3222 p : List.copyOf(players.values())) server.leave(p);
        server.stop();
        players.clear();
        customers.clear();
        server = null;
        voice = null;
        out.add("ok server stopped");
    }

    /** As Fabric Loader does: every "main" entry point of fabric.mod.json, then every "client" one; keeps the voicechat plugins. */
    private static synchronized void loadMod() {
        if (loaded) return;
        loaded = true;
        class_310.reset();
        JsonObject entries;
        try (Reader r = new InputStreamReader(Host.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            entries = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Object o : instances(entries, "main")) ((ModInitializer) o).onInitialize();
        for (Object o : instances(entries, "client")) ((ClientModInitializer) o).onInitializeClient();
        for (Object o : instances(entries, "voicechat")) voicePlugins.add((VoicechatPlugin) o);
    }

    private static List<Object> instances(JsonObject entries, String key) {
        List<Object> list = new ArrayList<>();
        if (entries == null || !entries.has(key)) return list;
        for (JsonElement e : entries.getAsJsonArray(key)) {
            try {
                list.add(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create entry point " + e, ex);
            }
        }
        return list;
    }

    /** The local client joins the server's overworld as this player. */
    private void attachClient(class_3222 p) {
        class_310 c = client();
        if (c.field_1724 != null && c.field_1724.method_5667().equals(p.method_5667())) return;
        if (c.field_1724 != null) c.leaveWorld();
        class_638 world = new class_638(server.method_30002().method_27983());
        c.joinWorld(world, new class_746(world, p.method_7334()), server, null);
        c.track(server.method_30002());
        out.add("ok local client is " + name(p));
    }

    private void tick() {
        server.tick();
        client().track(server.method_30002());
        if (client().field_1724 != null) client().tick();
    }

    private void look(String[] a) {
        class_3222 p = online(a[1]);
        attachClient(p);
        class_310 c = client();
        if (a.length == 5) {
            class_2338 bp = new class_2338(integer(a[2]), integer(a[3]), integer(a[4]));
            class_243 at = new class_243(bp.method_10263() + 0.5, bp.method_10264() + 0.5, bp.method_10260() + 0.5);
            face(p, at);
            c.field_1765 = new class_3965(at, class_2350.UP, bp, false);
            out.add("ok " + a[1] + " looks at block " + a[2] + " " + a[3] + " " + a[4]);
            return;
        }
        if (a[2].equals("none")) {
            c.field_1765 = null;
            out.add("ok " + a[1] + " looks at nothing");
            return;
        }
        class_1297 target = entity(a[2]);
        face(p, target.method_33571());
        c.track(server.method_30002());
        class_1297 seen = null;
        for (class_1297 e : c.field_1687.entities()) if (e.method_5667().equals(target.method_5667())) seen = e;
        c.field_1765 = new class_3966(seen != null ? seen : target);
        out.add("ok " + a[1] + " looks at " + a[2]);
    }

    /** Turns a player to look at a point (yaw and pitch as the stand-in's rotation vector reads them). */
    private static void face(class_1297 p, class_243 at) {
        class_243 eye = p.method_33571();
        double dx = at.field_1352 - eye.field_1352, dy = at.field_1351 - eye.field_1351, dz = at.field_1350 - eye.field_1350;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1e-6) return;
        p.method_36456((float) -Math.toDegrees(Math.atan2(dx, dz)));
        p.method_36457((float) -Math.toDegrees(Math.asin(dy / len)));
    }

    private void key(class_3222 p, String which, boolean shift) {
        attachClient(p);
        class_310 c = client();
        class_304 key = switch (which) {
            case "interact" -> class_304.byName("key.friendship.interact");
            case "prank" -> class_304.byName("key.friendship.prank");
            case "use" -> c.field_1690.field_1904;
            case "inventory" -> c.field_1690.field_1822;
            default -> throw new IllegalArgumentException("no key " + which);
        };
        boolean sneaking = p.method_5715();
        if (shift) {
            class_3675.setKeyDown(340, true); // Shift is also the sneak key: the player sneaks while it is held
            p.method_5660(true);
        }
        c.track(server.method_30002());
        try {
            key.tap();
            c.tick();
            if (which.equals("prank") && !shift) {
                // a prank at a player is held back for a short chord window before it is sent
                sleep(PRANK_GRACE_MS);
                c.tick();
            }
        } finally {
            if (shift) {
                class_3675.setKeyDown(340, false);
                p.method_5660(sneaking);
            }
        }
        out.add("ok key " + which + (shift ? " with shift" : ""));
    }

    private static void sleep(long ms) {
        if (ms < 0) throw new IllegalArgumentException("not a duration: " + ms);
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void screen() {
        class_437 s = client().field_1755;
        if (s == null) {
            out.add("ok screen: none");
            return;
        }
        class_332 ctx = new class_332();
        s.method_25394(ctx, -1, -1, 0);
        out.add("ok screen " + s.getClass().getSimpleName());
        for (class_332.DrawnText t : ctx.drawnText()) out.add("screen: \"" + t.text() + "\" @" + t.x() + "," + t.y());
    }

    /** A client-to-server payload record by simple name, its components built from the words in order. */
    private static class_8710 payload(String name, String[] args) {
        Class<?> type;
        try {
            type = Class.forName("cn.dalsatia.friendship.network." + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no payload " + name);
        }
        RecordComponent[] parts = type.getRecordComponents();
        if (parts == null || !class_8710.class.isAssignableFrom(type)) throw new IllegalArgumentException(name + " is not a payload record");
        if (parts.length != args.length) {
            throw new IllegalArgumentException(name + " takes " + Arrays.stream(parts).map(r -> r.getType().getSimpleName() + " " + r.getName()).toList());
        }
        Object[] values = new Object[parts.length];
        Class<?>[] types = new Class<?>[parts.length];
        for (int i = 0; i < parts.length; i++) {
            types[i] = parts[i].getType();
            values[i] = convert(args[i], types[i]);
        }
        try {
            return (class_8710) type.getDeclaredConstructor(types).newInstance(values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make " + name + ": " + e);
        }
    }

    private static Object convert(String s, Class<?> t) {
        if (t == String.class) return s.equals("\"\"") ? "" : s;
        if (t == int.class || t == Integer.class) return integer(s);
        if (t == long.class) return Long.parseLong(s);
        if (t == float.class) return (float) number(s);
        if (t == double.class) return number(s);
        if (t == boolean.class) return s.equals("true") || s.equals("on") || s.equals("1");
        if (t == UUID.class) return UUID.fromString(s);
        throw new IllegalArgumentException("cannot type " + t.getSimpleName() + " from the command line");
    }

    /** Gathers what the mod sent back since the last verb. */
    private void collect() {
        List<PayloadRouter.Delivery> d = PayloadRouter.delivered;
        if (deliveredSeen > d.size()) deliveredSeen = 0;
        for (; deliveredSeen < d.size(); deliveredSeen++) {
            out.add("payload " + name(d.get(deliveredSeen).player()) + ": " + d.get(deliveredSeen).payload());
        }
        List<NetworkManager.Sent> sent = NetworkManager.sent;
        if (sentSeen > sent.size()) sentSeen = 0;
        for (; sentSeen < sent.size(); sentSeen++) {
            Object m = sent.get(sentSeen).message();
            if (m instanceof SyncTeamDataMessage s) {
                class_3222 owner = server == null ? null : server.method_3760().method_14602(s.teamData().getTeamId());
                m = "SyncTeamDataMessage[team=" + (owner != null ? name(owner) : s.teamData().getTeamId()) + "]";
            }
            out.add("message " + name(sent.get(sentSeen).player()) + ": " + m);
        }
        for (class_3222 p : players.values()) {
            List<class_1657.Message> m = p.messages;
            for (int i = messagesSeen.getOrDefault(p, 0); i < m.size(); i++) {
                out.add((m.get(i).overlay() ? "actionbar " : "chat ") + name(p) + ": " + text(m.get(i).text()));
            }
            messagesSeen.put(p, m.size());
            class_1703 menu = p.currentScreenHandler;
            if (menu != null && menu != menusSeen.get(p)) {
                out.add("menu " + name(p) + ": " + text(p.currentScreenTitle) + (menu instanceof class_1707 g ? ", " + g.getInventory().method_5439() + " slots" : ""));
            }
            menusSeen.put(p, menu);
            p.method_14236().granted().forEach((id, crits) -> {
                for (String crit : crits) {
                    if (advancementsSeen.add(name(p) + " " + id + " " + crit)) out.add("advancement " + name(p) + ": " + id + " " + crit);
                }
            });
        }
        class_437 screen = client().field_1755;
        if (screen != screenSeen) out.add(screen == null ? "screen closed" : "screen opened: " + screen.getClass().getSimpleName());
        screenSeen = screen;
        for (Class<?> c : IMBlockerConfig.bakedScreenWhitelist) if (!whitelistSeen.contains(c)) out.add("imblocker whitelist: " + c.getSimpleName());
        whitelistSeen = Set.copyOf(IMBlockerConfig.bakedScreenWhitelist);
        hud();
        snapshotFiles(true);
    }

    private void hud() {
        if (client().field_1724 == null || client().field_1755 != null) return;
        class_332 ctx = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(ctx, new class_9779(0));
        List<String> now = ctx.drawnText().stream().map(class_332.DrawnText::text).toList();
        for (String t : now) if (!hudSeen.contains(t)) out.add("hud: " + t);
        hudSeen = now;
    }

    private void snapshotFiles(boolean report) {
        Path config = FabricLoader.getInstance().getGameDir().resolve("config");
        Path cwdConfig = Path.of("config").toAbsolutePath();
        for (Path root : new LinkedHashSet<>(List.of(saveDir, config, cwdConfig))) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : files.filter(Files::isRegularFile).toList()) {
                    String stamp = Files.getLastModifiedTime(f).toMillis() + "/" + Files.size(f);
                    if (!stamp.equals(fileStamps.put(f, stamp)) && report) {
                        String shown = root == saveDir ? "save/" + saveDir.relativize(f) : "config/" + root.relativize(f);
                        out.add("file: " + shown.replace('\\', '/') + " (" + Files.size(f) + " bytes)");
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** A chat line: the resolved text, then the translation key and arguments when it has one. */
    private static String text(class_2561 t) {
        String s = t.getString();
        if (t instanceof class_5250 m && m.key() != null) {
            List<String> args = new ArrayList<>();
            for (Object o : m.args()) args.add(o instanceof class_2561 x ? x.getString() : String.valueOf(o));
            s += " {" + m.key() + (args.isEmpty() ? "" : "(" + String.join(", ", args) + ")") + "}";
        }
        return s;
    }

    private class_3222 online(String name) {
        start();
        class_3222 p = players.get(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private class_1297 entity(String name) {
        start();
        class_1297 e = players.containsKey(name) ? players.get(name) : customers.get(name);
        if (e == null) throw new IllegalArgumentException("no player or customer " + name);
        return e;
    }

    private static String name(class_1297 e) {
        return e.method_5477().getString();
    }

    private static String pos(class_1297 e) {
        return e.method_23317() + " " + e.method_23318() + " " + e.method_23321();
    }

    private static String result(Object r) {
        return switch (String.valueOf(r)) {
            case "field_5812" -> "SUCCESS";
            case "field_5811" -> "PASS";
            case "field_5814" -> "FAIL";
            default -> String.valueOf(r);
        };
    }

    private static boolean onOff(String s) {
        if (!s.equals("on") && !s.equals("off")) throw new IllegalArgumentException("on or off, not " + s);
        return s.equals("on");
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a whole number: " + s);
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + s);
        }
    }
}
