// Stand-in for Minecraft's Language, not the real game: en_us.json of the namespaces on the classpath ("minecraft", "friendship").
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (String ns : new String[]{"minecraft", "friendship"}) instance.load(ns);
        }
        return instance;
    }

    private void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) strings.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            throw new IllegalStateException("Bad lang file for " + namespace, e);
        }
    }

    public boolean has(String key) { return strings.containsKey(key); }

    public String getOrDefault(String key) { return strings.getOrDefault(key, key); }

    /** The translation of key with its %s / %d / %1$s arguments filled in; the key itself when unknown. */
    public String format(String key, Object... args) {
        String pattern = strings.get(key);
        if (pattern == null) return key;
        try {
            // Only a bare %d becomes %s, and only at format time; the game rewrites %d and %f
            // forms, positional or with precision, to %s when it loads the file.
            return String.format(pattern.replace("%d", "%s"), args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
