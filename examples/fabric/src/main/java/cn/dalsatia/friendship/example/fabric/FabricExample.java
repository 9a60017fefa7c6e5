package cn.dalsatia.friendship.example.fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The Fabric example: loads the mod as Fabric Loader would and plays the game's part, one action per line of standard
 * input (verbs in {@link Host}). Usage: {@code FabricExample [--save DIR]}; without a DIR the world is saved in a fresh
 * temporary folder. The working directory is the run folder (config/ goes there).
 */
public final class FabricExample {
    private FabricExample() {
    }

    public static void main(String[] args) throws IOException {
        boolean saveArg = args.length >= 1 && args.length <= 2 && args[0].equals("--save");
        Path save = saveArg && args.length == 2 && args[1] != null && !args[1].isBlank() ? Path.of(args[1]) : null;
        if (!saveArg && args.length > 0) {
            System.out.println("usage: FabricExample [--save DIR]");
            System.exit(2);
        }
        if (save == null) save = Files.createTempDirectory("friendship-save");
        Files.createDirectories(save);
        FabricLoader.getInstance().setGameDir(Path.of("").toAbsolutePath());
        Host host = new Host(save.toAbsolutePath());
        System.out.println("friendship fabric example: save folder " + host.saveDir() + "; " + Host.USAGE.substring(7));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            for (String o : host.run(line)) System.out.println("  " + o);
        }
        if (host.server() != null) {
            System.out.println("> stop (end of input)");
            for (String o : host.run("stop")) System.out.println("  " + o);
        }
    }
}
