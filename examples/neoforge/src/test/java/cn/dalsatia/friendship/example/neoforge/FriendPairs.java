package cn.dalsatia.friendship.example.neoforge;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.FMLPaths;

/** Host lines for the jobs 5-8 tests, on the JVM's one shared host. */
final class FriendPairs {
    static final Host HOST = Host.shared();

    private FriendPairs() {
    }

    /** Runs each line; returns everything that came back. */
    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(HOST.run(line));
        return out;
    }

    /** a and b join and become friends holding the given points each way. */
    static void friends(String a, String b, int points) {
        run("join " + a, "join " + b, "cmd console friendship admin add " + a + " " + b + " " + points,
            "send " + a + " FriendRelationRequest " + b + " 0", "send " + b + " FriendRelationRequest " + a + " 0");
    }

    /** The test's players leave, so the shared server does not keep ticking them. */
    static void leave(String... names) {
        for (String n : names) run("leave " + n);
    }

    static long count(List<String> out, String part) {
        return out.stream().filter(s -> s.contains(part)).count();
    }

    static boolean has(List<String> out, String part) {
        return count(out, part) > 0;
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

    static void nextDay() {
        run("day " + (HOST.server().overworld().getDayTime() / 24000L + 1));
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
