package cn.dalsatia.friendship.example.neoforge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helper: runs host lines on the JVM's one shared host and searches what came back. */
final class Script {
    static final Host HOST = Host.shared();

    private Script() {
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

    static boolean any(List<String> out, String... fragments) {
        return !lines(out, fragments).isEmpty();
    }
}
