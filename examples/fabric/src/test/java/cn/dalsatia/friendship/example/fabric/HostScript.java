package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.core.FriendshipManager;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;

/** What the host tests share: a Host on a fresh save folder (stopped after each test), lines run, two players made friends. */
abstract class HostScript {
    Host host = fresh();

    /** A Host on a fresh save folder. */
    static Host fresh() {
        try {
            return new Host(Files.createTempDirectory("friendship-save"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @AfterEach
    void stop() {
        FriendshipManager.setDevMode(false);
        if (host.server() != null) host.run("stop");
    }

    /** Runs the lines and returns everything that came back, a line each. */
    String run(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) host.run(l).forEach(o -> sb.append(o).append('\n'));
        return sb.toString();
    }

    /** A and B (joined if not online) become friends with these points; A is op. */
    String friends(String a, String b, int points) {
        for (String n : new String[] {a, b}) if (host.player(n) == null) run("join " + n);
        return run("op " + a, "cmd " + a + " friendship admin add " + a + " " + b + " " + points,
                "send " + a + " FriendRelationRequest " + b + " 0", "send " + b + " FriendRelationRequest " + a + " 0");
    }

    /** A's total with B, as the pair status reply gives it. */
    int total(String a, String b) {
        Matcher m = Pattern.compile("total=(\\d+)").matcher(run("send " + a + " PairStatusRequest " + b));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** How often s occurs in out. */
    static int count(String out, String s) {
        return out.split(Pattern.quote(s), -1).length - 1;
    }

    /** A player's data file in the save folder. */
    String file(String name) throws IOException {
        return Files.readString(host.saveDir().resolve("friendship_data/" + host.player(name).method_5667() + ".json"));
    }
}
