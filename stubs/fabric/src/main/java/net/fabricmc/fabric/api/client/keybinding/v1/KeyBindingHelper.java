// Stand-in for Fabric API's KeyBindingHelper, not the real library: keeps the key bindings mods add.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> MOD_KEYS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 key) {
        for (class_304 k : MOD_KEYS) {
            if (k.method_1431().equals(key.method_1431())) throw new IllegalArgumentException("key binding already registered: " + key.method_1431());
        }
        MOD_KEYS.add(key);
        return key;
    }

    /** The bindings registered by mods, in order. */
    public static List<class_304> registered() {
        return Collections.unmodifiableList(MOD_KEYS);
    }
}
