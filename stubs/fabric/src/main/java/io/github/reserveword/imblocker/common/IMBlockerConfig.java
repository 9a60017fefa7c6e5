// Stand-in for IMBlocker's config class (optional mod reached by reflection), not the real mod: the screen whitelist as a list of
// "modid:class name" entries and the set of screen classes built from it.
package io.github.reserveword.imblocker.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IMBlockerConfig {
    public static IMBlockerConfig INSTANCE = new IMBlockerConfig();
    /** The whitelisted screen classes, rebuilt from the list by reloadScreenWhitelist. */
    public static final Set<Class<?>> bakedScreenWhitelist = new HashSet<>();

    public final BasicSettings basicSettings = new BasicSettings();

    public static class BasicSettings {
        public final List<String> screenWhitelist = new ArrayList<>();
    }

    /** Each entry names a class after its "modid:" prefix; entries whose class is not found are skipped. */
    public void reloadScreenWhitelist(List<String> entries) {
        bakedScreenWhitelist.clear();
        for (String entry : entries) {
            String name = entry.substring(entry.indexOf(':') + 1);
            try {
                bakedScreenWhitelist.add(Class.forName(name, false, IMBlockerConfig.class.getClassLoader()));
            } catch (ClassNotFoundException ignored) {
            }
        }
    }
}
