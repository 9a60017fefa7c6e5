// Stand-in for IMBlocker's config class (reached by reflection), not the real mod: the screen whitelist.
package io.github.reserveword.imblocker.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screens on the whitelist keep the input method enabled. Entries are "modid:class.Name" or a bare
 * class name; reloadScreenWhitelist bakes the ones whose class exists into bakedScreenWhitelist.
 */
public final class IMBlockerConfig {
    public static final IMBlockerConfig INSTANCE = new IMBlockerConfig();
    public static final Set<Class<?>> bakedScreenWhitelist = new HashSet<>();

    public final BasicSettings basicSettings = new BasicSettings();

    public static final class BasicSettings {
        public List<String> screenWhitelist = new ArrayList<>();
    }

    public void reloadScreenWhitelist(List<String> whitelist) {
        bakedScreenWhitelist.clear();
        for (String entry : whitelist) {
            String name = entry.substring(entry.indexOf(':') + 1);
            try {
                bakedScreenWhitelist.add(Class.forName(name));
            } catch (ClassNotFoundException ignored) {
                // Unknown screens are skipped, as for a screen from a mod that is not installed.
            }
        }
    }
}
