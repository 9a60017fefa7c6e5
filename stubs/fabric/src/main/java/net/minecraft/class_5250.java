// Stand-in for Minecraft's MutableText (class_5250), not the real game: text content, style and appended siblings.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds either a literal or a translation key with arguments, plus a style and appended siblings.
 * getString resolves the key through a map of en_us.json entries, loaded once from the classpath,
 * then appends each sibling's string.
 */
public class class_5250 implements class_2561 {
    private static Map<String, String> lang;

    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public String key() {
        return key;
    }

    public Object[] args() {
        return args;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    public List<class_2561> siblings() {
        return siblings;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public class_7417 method_10851() {
        return literal != null ? new class_8828.class_2585(literal) : new class_2588(key, args);
    }

    /** of(content): a new text with this content, no style or siblings */
    public static class_5250 method_43477(class_7417 content) {
        if (content instanceof class_8828.class_2585 l) return new class_5250(l.comp_737(), null, new Object[0]);
        class_2588 t = (class_2588) content;
        return new class_5250(null, t.method_11022(), t.method_11023());
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args).method_10862(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 s) {
        style = s;
        return this;
    }

    /** formatted(formatting) */
    public class_5250 method_27692(class_124 f) {
        style = style.with(f);
        return this;
    }

    /** formatted(formattings...) */
    public class_5250 method_27695(class_124... fs) {
        for (class_124 f : fs) method_27692(f);
        return this;
    }

    /** append */
    public class_5250 method_10852(class_2561 t) {
        siblings.add(t);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(literal != null ? literal : translate(key, args));
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public String toString() {
        // Returns the resolved string, unlike Minecraft, whose toString prints a debug form naming
        // the content, style and siblings.
        return getString();
    }

    private static String translate(String key, Object[] args) {
        String pattern = language().get(key);
        if (pattern == null) return key;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(args, next++));
                i++;
            } else if (Character.isDigit(d) && pattern.startsWith("$s", i + 2)) {
                out.append(arg(args, d - '1'));
                i += 3;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String arg(Object[] args, int i) {
        if (i < 0 || i >= args.length) return "";
        return args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
    }

    /**
     * Reads only en_us.json files, once, unlike the game, whose language lookup follows the
     * language the client has selected.
     */
    private static synchronized Map<String, String> language() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        try {
            Enumeration<URL> urls = class_5250.class.getClassLoader().getResources("assets");
            while (urls.hasMoreElements()) {
                java.nio.file.Path root;
                java.net.URI uri = urls.nextElement().toURI();
                if (!"file".equals(uri.getScheme())) continue;
                root = java.nio.file.Path.of(uri);
                try (var dirs = java.nio.file.Files.list(root)) {
                    for (java.nio.file.Path ns : (Iterable<java.nio.file.Path>) dirs::iterator) load(ns.resolve("lang/en_us.json"));
                }
            }
            for (String ns : new String[]{"friendship", "minecraft"}) {
                URL u = class_5250.class.getClassLoader().getResource("assets/" + ns + "/lang/en_us.json");
                if (u != null && !"file".equals(u.getProtocol())) {
                    try (Reader r = new InputStreamReader(u.openStream(), StandardCharsets.UTF_8)) {
                        put(JsonParser.parseReader(r).getAsJsonObject());
                    }
                }
            }
        } catch (Exception e) {
            // no lang files: keys are shown as they are
        }
        return lang;
    }

    private static void load(java.nio.file.Path file) throws java.io.IOException {
        if (!java.nio.file.Files.isRegularFile(file)) return;
        try (Reader r = java.nio.file.Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            put(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    private static void put(JsonObject o) {
        for (var e : o.entrySet()) if (e.getValue().isJsonPrimitive()) lang.put(e.getKey(), e.getValue().getAsString());
    }
}
