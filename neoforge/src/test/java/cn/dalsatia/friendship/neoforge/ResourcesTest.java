/*
 * Checks the packaged NeoForge metadata against the compiled classes on the test classpath.
 * `resource` opens a classpath entry or fails the test, and `classes` lists top-level class files
 * under a package, but only where that package lives in a plain directory. One test scans bytecode
 * with ASM and checks that exactly one class carries @Mod with id friendship and has a public
 * constructor taking IEventBus. The other test reads each mixin config named in the toml and
 * compares its listed names with the classes whose bytes mention the Mixin annotation descriptor.
 */
package cn.dalsatia.friendship.neoforge;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.neoforged.bus.api.IEventBus;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/** Reads the NeoForge metadata from the classpath the way FML and Mixin would. */
class ResourcesTest {
    /**
     * Every lookup goes through this loader, so resources and classes resolve as they do on the
     * test classpath.
     */
    static final ClassLoader LOADER = ResourcesTest.class.getClassLoader();

    /**
     * Fails the test, with the path in the message, instead of handing a null stream to the
     * caller.
     */
    static InputStream resource(String path) {
        InputStream in = LOADER.getResourceAsStream(path);
        assertNotNull(in, path + " missing from the classpath");
        return in;
    }

    /**
     * With deep set, subdirectories are walked too; otherwise only the package directory itself is
     * listed. Non-file URLs, such as entries inside a jar, are skipped, so classes packaged in a
     * jar are not returned. The "$" filter drops nested and anonymous classes such as Foo$1.class.
     */
    static List<Path> classes(String pkg, boolean deep) throws Exception {
        List<Path> out = new ArrayList<>();
        for (var url : Collections.list(LOADER.getResources(pkg.replace('.', '/')))) {
            if (!url.getProtocol().equals("file")) continue;
            // The try-with-resources closes the directory stream once the paths are copied out.
            try (Stream<Path> files = deep ? Files.walk(Path.of(url.toURI())) : Files.list(Path.of(url.toURI()))) {
                files.filter(f -> f.toString().endsWith(".class") && !f.toString().contains("$")).forEach(out::add);
            }
        }
        return out;
    }

    /** FML finds the entry class by scanning for @Mod; its id must be the toml's and it must take the mod bus. */
    @Test
    void modIdNamesTheModClass() throws Exception {
        // The toml is read whole as UTF-8 and checked by plain substring, so the id must appear
        // exactly as modId="friendship", with no spaces around the equals sign.
        String toml = new String(resource("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(toml.contains("modId=\"friendship\""));
        List<String> mods = new ArrayList<>();
        for (Path f : classes("cn.dalsatia.friendship.neoforge", true)) {
            // SKIP_CODE is used because only the class header and its annotations are needed, not
            // the method bodies.
            new ClassReader(Files.readAllBytes(f)).accept(new ClassVisitor(Opcodes.ASM9) {
                // Set in visit, which ASM calls before any visitAnnotation, so the annotation
                // visitor below can read it.
                String name;

                @Override
                public void visit(int v, int access, String name, String sig, String sup, String[] ifs) {
                    this.name = name;
                }

                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    // Returning null makes ASM skip the contents of every other annotation.
                    if (!desc.equals("Lnet/neoforged/fml/common/Mod;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String key, Object value) {
                            // One entry is added per annotation element. A @Mod holding only its
                            // value gives "friendship cn/dalsatia/…/FriendshipNeoForge", and any
                            // extra element would add a second entry and fail the check below.
                            mods.add(value + " " + name);
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        assertEquals(List.of("friendship cn/dalsatia/friendship/neoforge/FriendshipNeoForge"), mods);
        // Loaded without initialisation so no static code runs; getConstructor throws if there is
        // no public constructor taking IEventBus.
        assertNotNull(Class.forName("cn.dalsatia.friendship.neoforge.FriendshipNeoForge", false, LOADER).getConstructor(IEventBus.class));
    }

    /** Every listed class resolves, the names are exactly the package's @Mixin classes once each, and the plugin loads. */
    @Test
    void mixinConfigsListEveryMixinOnce() throws Exception {
        String toml = new String(resource("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        // Matches a [[mixins]] header followed by whitespace and then config="…" with no spaces
        // around the equals sign; group 1 is the config's resource path.
        Matcher m = Pattern.compile("\\[\\[mixins]]\\s*config=\"([^\"]+)\"").matcher(toml);
        int configs = 0;
        while (m.find()) {
            configs++;
            JsonObject cfg = JsonParser.parseReader(new InputStreamReader(resource(m.group(1)), StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = cfg.get("package").getAsString();
            List<String> listed = new ArrayList<>();
            // Names from the mixins, client and server arrays are merged into one list; an absent
            // array is simply skipped.
            for (String side : List.of("mixins", "client", "server")) {
                if (cfg.has(side)) cfg.getAsJsonArray(side).forEach(e -> listed.add(e.getAsString()));
            }
            // A listed name with no matching class makes Class.forName throw, which fails the
            // test.
            for (String name : listed) Class.forName(pkg + "." + name, false, LOADER);
            Set<String> found = new TreeSet<>();
            for (Path f : classes(pkg, false)) {
                // The bytes are read as ISO-8859-1 so each byte becomes exactly one char, letting
                // a substring search find the annotation descriptor in raw class data. Only the
                // package directory itself is scanned, not its subdirectories.
                if (new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;")) {
                    String n = f.getFileName().toString();
                    // Drops the six characters of ".class" to get the simple class name.
                    found.add(n.substring(0, n.length() - 6));
                }
            }
            // The set comparison catches missing and extra names but not duplicates. For example,
            // listed [A, A] against found {A} passes here, and then fails the size check on the
            // next line because 2 ≠ 1.
            assertEquals(found, new TreeSet<>(listed), pkg);
            assertEquals(listed.size(), found.size(), pkg + " lists a mixin twice");
            if (cfg.has("plugin")) {
                // The plugin class is loaded without initialisation and must implement
                // IMixinConfigPlugin.
                assertTrue(IMixinConfigPlugin.class.isAssignableFrom(Class.forName(cfg.get("plugin").getAsString(), false, LOADER)));
            }
        }
        // Exactly three [[mixins]] blocks must match the pattern.
        assertEquals(3, configs);
    }
}
