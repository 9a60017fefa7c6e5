/*
 * Checks that the packaged Fabric metadata agrees with the compiled classes and the sources. json
 * loads a classpath resource as a JSON object, and both tests build on it. One test resolves every
 * entry point and mixin config named in fabric.mod.json and hands each config to checkMixinConfig.
 * The other scans the main Java sources and the advancement files for translation keys and looks
 * each one up in the English lang file. Classes are loaded without being initialised, so only
 * their presence and type are tested.
 */
package cn.dalsatia.friendship;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Reads the Fabric metadata from the classpath the way Fabric Loader and Mixin would. */
class ResourcesTest {
    /**
     * A missing resource fails the test with its path in the message instead of reaching the
     * parser as a null stream. The reader is closed before returning, and a top level that is not
     * an object makes getAsJsonObject throw.
     */
    static JsonObject json(String path) throws Exception {
        var in = ResourcesTest.class.getClassLoader().getResourceAsStream(path);
        assertNotNull(in, path + " missing from the classpath");
        try (var r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Every class listed resolves, and the listed names are exactly the package's @Mixin classes, once each. */
    static void checkMixinConfig(JsonObject cfg) throws Exception {
        String pkg = cfg.get("package").getAsString();
        List<String> listed = new ArrayList<>();
        // Names are gathered from the three side arrays, and an absent array is skipped.
        // Duplicates are kept so the size check at the end can see them.
        for (String side : List.of("mixins", "client", "server")) {
            if (cfg.has(side)) cfg.getAsJsonArray(side).forEach(e -> listed.add(e.getAsString()));
        }
        // Passing false for initialise only checks that the class exists; a missing one throws
        // ClassNotFoundException and fails the test.
        for (String name : listed) Class.forName(pkg + "." + name, false, ResourcesTest.class.getClassLoader());
        // Turns the package into a directory on the classpath; Path.of on the URI works only while
        // the package is a plain directory and not inside a jar.
        Path dir = Path.of(ResourcesTest.class.getClassLoader().getResource(pkg.replace('.', '/')).toURI());
        Set<String> found = new TreeSet<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String n = f.getFileName().toString();
                // Inner classes, whose names contain $, are skipped. A top-level class counts as a
                // mixin when its raw bytes hold the Mixin annotation descriptor, and ISO-8859-1
                // maps every byte to one char, so any byte decodes.
                if (n.endsWith(".class") && !n.contains("$")
                        && new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;")) {
                    // Drops the six characters of ".class".
                    found.add(n.substring(0, n.length() - 6));
                }
            }
        }
        // The set comparison catches a class that is listed but not annotated, or annotated but
        // not listed. Sets hide duplicates, so sizes are compared next: listing A twice when only
        // A is found gives equal sets but sizes 2 and 1.
        assertEquals(found, new TreeSet<>(listed), pkg);
        assertEquals(listed.size(), found.size(), pkg + " lists a mixin twice");
    }

    @Test
    void entryPointsAndMixinConfigsResolve() throws Exception {
        JsonObject mod = json("fabric.mod.json");
        assertEquals("friendship", mod.get("id").getAsString());
        Map<String, Class<?>> kinds = Map.of("main", net.fabricmc.api.ModInitializer.class,
                "client", net.fabricmc.api.ClientModInitializer.class,
                "voicechat", de.maxhenkel.voicechat.api.VoicechatPlugin.class);
        for (var kind : kinds.entrySet()) {
            // getAsJsonArray gives null for an absent key, so all three kinds must appear under
            // entrypoints.
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind.getKey())) {
                Class<?> c = Class.forName(e.getAsString(), false, getClass().getClassLoader());
                assertTrue(kind.getValue().isAssignableFrom(c), c + " is not a " + kind.getValue());
            }
        }
        int configs = 0;
        for (JsonElement e : mod.getAsJsonArray("mixins")) {
            // An entry is either a plain string or an object that carries the file name under
            // config.
            checkMixinConfig(json(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString()));
            configs++;
        }
        // Exactly four mixin configs must be declared.
        assertEquals(4, configs);
    }

    @Test
    void everyLiteralTranslationKeyIsInTheLangFile() throws Exception {
        JsonObject lang = json("assets/friendship/lang/en_us.json");
        // Captures the first string literal of a call to one of the listed names, only when it
        // looks like namespace.friendship.rest and is followed by a comma or a closing
        // parenthesis. A literal after a nested call or after another string is not matched, and a
        // key built at runtime is never seen.
        Pattern call = Pattern.compile("(?:method_4347[19]|translatable|sendHud\\w*)\\([^\"()]*\"([a-z_]+\\.friendship\\.[^\"]+)\"\\s*[,)]");
        Set<String> missing = new TreeSet<>();
        int seen = 0;
        // The path is relative to the working directory, so the test expects to run from a module
        // folder that sits beside the shared src/main/java.
        try (Stream<Path> files = Files.walk(Path.of("../src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = call.matcher(Files.readString(f));
                while (m.find()) {
                    seen++;
                    if (!lang.has(m.group(1))) missing.add(m.group(1));
                }
            }
        }
        // The floor on matches keeps an empty walk or a pattern that finds nothing from passing
        // the missing-key check with nothing checked.
        assertTrue(seen > 100, "found only " + seen + " calls");
        assertEquals(Set.of(), missing);
        // Each advancement file needs a display whose title and description both carry translate
        // keys present in the lang file.
        Path adv = Path.of(getClass().getClassLoader().getResource("data/friendship/advancement").toURI());
        try (Stream<Path> files = Files.list(adv)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                JsonObject display = JsonParser.parseString(Files.readString(f)).getAsJsonObject().getAsJsonObject("display");
                assertTrue(lang.has(display.getAsJsonObject("title").get("translate").getAsString()), f.toString());
                assertTrue(lang.has(display.getAsJsonObject("description").get("translate").getAsString()), f.toString());
            }
        }
    }
}
