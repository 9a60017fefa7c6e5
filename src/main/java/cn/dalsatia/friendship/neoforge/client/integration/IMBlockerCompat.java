/*
 * When the IMBlocker mod is loaded, adds the Friendship UI screen to its screen whitelist purely
 * through reflection. It first reads the config singleton, appends a string entry to its whitelist
 * list and asks the config to reload from that list. Only if that path finds a field missing or of
 * an unexpected type does it insert the screen class straight into a static baked set. Any
 * reflective or runtime failure ends in a single logged warning.
 */
package cn.dalsatia.friendship.neoforge.client.integration;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForge;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeUIScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.ModList;

public final class IMBlockerCompat {
    private static final String IMBLOCKER_MOD_ID = "imblocker";
    private static final String CONFIG_CLASS = "io.github.reserveword.imblocker.common.IMBlockerConfig";
    /**
     * List entry format: the prefix followed by the screen's fully qualified class name.
     */
    private static final String FRIENDSHIP_SCREEN_ENTRY = "friendship:"
        + FriendshipNeoForgeUIScreen.class.getName();

    /**
     * Set on the first failure so later calls don't log the warning again.
     */
    private static boolean warned;

    private IMBlockerCompat() {
    }

    public static void registerFriendshipScreenWhitelist() {
        if (!ModList.get().isLoaded(IMBLOCKER_MOD_ID)) {
            return;
        }

        try {
            Class<?> configClass = Class.forName(CONFIG_CLASS);
            Object config = readStaticField(configClass, "INSTANCE");
            // False means a field was absent or of an unexpected type, so the baked set is tried.
            // An exception from here, including from the reload call, skips that fallback and goes
            // straight to the warning.
            if (config != null && addToConfigWhitelist(config)) {
                return;
            }

            addToBakedWhitelist(configClass);
        } catch (ReflectiveOperationException | RuntimeException error) {
            if (!warned) {
                warned = true;
                FriendshipNeoForge.LOGGER.warn("Failed to register Friendship UI in IMBlocker screen whitelist", error);
            }
        }
    }

    private static boolean addToConfigWhitelist(Object config) throws ReflectiveOperationException {
        Field basicSettingsField = findField(config.getClass(), "basicSettings");
        if (basicSettingsField == null) {
            return false;
        }
        basicSettingsField.setAccessible(true);

        Object basicSettings = basicSettingsField.get(config);
        if (basicSettings == null) {
            return false;
        }

        Field whitelistField = findField(basicSettings.getClass(), "screenWhitelist");
        if (whitelistField == null) {
            return false;
        }
        whitelistField.setAccessible(true);

        Object value = whitelistField.get(basicSettings);
        if (!(value instanceof List<?>)) {
            return false;
        }

        @SuppressWarnings("unchecked")
        List<String> whitelist = (List<String>) value;
        // Skips the add if the prefixed entry or the bare class name is already listed, so
        // repeated calls add no duplicates; the reload runs either way.
        if (!whitelist.contains(FRIENDSHIP_SCREEN_ENTRY)
            && !whitelist.contains(FriendshipNeoForgeUIScreen.class.getName())) {
            whitelist.add(FRIENDSHIP_SCREEN_ENTRY);
        }

        // getMethod sees only public methods; if none matches, the NoSuchMethodException reaches
        // the caller's catch.
        Method reload = config.getClass().getMethod("reloadScreenWhitelist", List.class);
        reload.invoke(config, whitelist);
        return true;
    }

    private static void addToBakedWhitelist(Class<?> configClass) throws ReflectiveOperationException {
        Field bakedField = findField(configClass, "bakedScreenWhitelist");
        if (bakedField == null) {
            return;
        }
        bakedField.setAccessible(true);

        Object value = bakedField.get(null);
        if (value instanceof Set<?>) {
            @SuppressWarnings("unchecked")
            Set<Class<?>> bakedWhitelist = (Set<Class<?>>) value;
            bakedWhitelist.add(FriendshipNeoForgeUIScreen.class);
        }
    }

    private static Object readStaticField(Class<?> owner, String fieldName) throws ReflectiveOperationException {
        Field field = findField(owner, fieldName);
        if (field == null) {
            return null;
        }
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Walks up the superclass chain because getDeclaredField only sees fields declared on that
     * exact class, private ones included; returns null once the chain runs out.
     */
    private static Field findField(Class<?> owner, String fieldName) {
        Class<?> current = owner;
        while (current != null) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
