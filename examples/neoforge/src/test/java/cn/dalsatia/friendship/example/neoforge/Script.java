package cn.dalsatia.friendship.example.neoforge;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;

/** Base of the host tests: the JVM's one shared host, lines run on it, searches in what came back. */
abstract class Script {
    static final Host HOST = Host.shared();

    /** Each test starts with nobody online (and so no local client): players of other tests would be near its own. */
    @BeforeEach
    void nobodyOnline() {
        if (HOST.server() == null) return;
        for (ServerPlayer p : List.copyOf(HOST.server().getPlayerList().getPlayers())) run("leave " + p.getScoreboardName());
    }

    /** Runs the lines in order; returns every output line. */
    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(HOST.run(line));
        return out;
    }

    /** The output lines that contain every fragment. */
    static List<String> lines(List<String> out, String... fragments) {
        return out.stream().filter(l -> Arrays.stream(fragments).allMatch(l::contains)).toList();
    }

    /** Whether one output line contains every fragment. */
    static boolean has(List<String> out, String... fragments) {
        return !lines(out, fragments).isEmpty();
    }

    static long count(List<String> out, String... fragments) {
        return lines(out, fragments).size();
    }

    /** a and b join and become friends holding the given points each way. */
    static void friends(String a, String b, int points) {
        run("join " + a, "join " + b, "cmd console friendship admin add " + a + " " + b + " " + points,
            "send " + a + " FriendRelationRequest " + b + " 0", "send " + b + " FriendRelationRequest " + a + " 0");
    }

    /** The start of the HUD payload line the named player's client got for key (more fields as printed). */
    static String hud(String name, String key, String rest) {
        return "payload " + name + " NeoForgeHudMessagePayload[key=message.friendship." + key + ", " + rest;
    }

    /** a's points with b, as the pair status reply tells a's client. */
    static int total(String a, String b) {
        Matcher m = Pattern.compile("PairStatusPayload\\[target=" + b + ",.*total=(\\d+)")
            .matcher(String.join("\n", run("send " + a + " PairStatusRequest " + b)));
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** The world's day now. */
    static long day() {
        return HOST.server().overworld().getDayTime() / 24000L;
    }

    static void nextDay() {
        run("day " + (day() + 1));
    }

    /** name becomes the local client and opens the friendship panel (prank key aimed at nothing). */
    static List<String> panel(String name) {
        return run("client " + name, "look " + name + " none", "key " + name + " prank");
    }

    /** A click at point (x, y) of the panel's 1440x864 canvas, scaled as the screen does: 0.3 (no window) x 0.35 (GUI scale 2). */
    static List<String> at(int x, int y) {
        var screen = Minecraft.getInstance().screen;
        float s = 0.3F * 0.35F;
        int ox = Math.round((screen.width - 1440 * s) / 2), oy = Math.round((screen.height - 864 * s) / 2);
        return run(String.format(Locale.ROOT, "click %.3f %.3f", ox + x * s, oy + y * s));
    }

    /** Runs body with extra lines in friendship.properties, read by the mod's config loader; then puts the file back. */
    static void withConfig(String props, Runnable body) throws IOException {
        Path file = FMLPaths.CONFIGDIR.get().resolve("friendship.properties");
        String before = Files.readString(file);
        Files.writeString(file, before + "\n" + props + "\n");
        FriendshipNeoForgeConfig.load();
        try {
            body.run();
        } finally {
            Files.writeString(file, before);
            FriendshipNeoForgeConfig.load();
        }
    }
}
