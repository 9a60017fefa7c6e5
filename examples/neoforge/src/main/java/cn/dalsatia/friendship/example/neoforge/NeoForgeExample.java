package cn.dalsatia.friendship.example.neoforge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The NeoForge example: {@code [--save DIR]} (default: a fresh temporary folder), then one host action per
 * line of standard input (see {@link Host}); each line is echoed with "> " and what came back is indented.
 */
public final class NeoForgeExample {
    private NeoForgeExample() {
    }

    public static void main(String[] args) throws IOException {
        // sponge-mixin's log4j has no backend here: its plain logger, without the start-up warning
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        boolean given = args.length == 2 && "--save".equals(args[0]) && args[1] != null && !args[1].isBlank();
        Path save = given ? Path.of(args[1]) : Files.createTempDirectory("friendship-save");
        Files.createDirectories(save);
        System.out.println("save folder " + save.toAbsolutePath());
        Host host = new Host(save);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            for (String s : host.run(line)) System.out.println("  " + s);
        }
        for (String s : host.run("stop")) System.out.println("  " + s);
    }
}
