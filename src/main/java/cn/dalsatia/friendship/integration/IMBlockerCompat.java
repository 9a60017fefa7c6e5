/*
 * Adds the Friendship UI screen to IMBlocker's screen whitelist on the client when the imblocker
 * mod is loaded. It first edits the list at IMBlockerConfig.INSTANCE.basicSettings.screenWhitelist
 * and calls reloadScreenWhitelist with it. If the instance or any field on that path is missing,
 * it instead adds the screen class directly to the static bakedScreenWhitelist set. Every field
 * lookup goes through findField, which also searches superclasses. Reflective or runtime failures
 * log at most one warning per run.
 */
package cn.dalsatia.friendship.integration;

import cn.dalsatia.friendship.FriendshipMod;
import cn.dalsatia.friendship.client.screen.FriendshipUIScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class IMBlockerCompat {
    private static final String IMBLOCKER_MOD_ID = "imblocker";
    private static final String CONFIG_CLASS = "io.github.reserveword.imblocker.common.IMBlockerConfig";
    /**
     * addToConfigWhitelist also treats the bare class name, without this prefix, as an existing
     * entry.
     */
    private static final String FRIENDSHIP_SCREEN_ENTRY = "friendship:" + FriendshipUIScreen.class.getName();
    private static boolean warned;

    private IMBlockerCompat() {
    }

    public static void registerFriendshipScreenWhitelist() {
        if (!FabricLoader.getInstance().isModLoaded(IMBLOCKER_MOD_ID)) {
            return;
        }

        try {
            Class<?> configClass = Class.forName(CONFIG_CLASS);
            Object config = readStaticField(configClass, "INSTANCE");
            // A false result means the config path was incomplete, so the baked set is tried. If
            // the reload call throws, the fallback is skipped and the warning path runs instead.
            if (config != null && addToConfigWhitelist(config)) {
                return;
            }
            addToBakedWhitelist(configClass);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Once set, later failures are swallowed without logging.
            if (!warned) {
                warned = true;
                FriendshipMod.LOGGER.warn("Failed to register Friendship UI in IMBlocker screen whitelist", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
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
        if (!(value instanceof List<?> rawList)) {
            return false;
        }

        List<String> whitelist = (List<String>) rawList;
        // With either form already present, nothing is added, but the reload below still runs with
        // the unchanged list.
        if (!whitelist.contains(FRIENDSHIP_SCREEN_ENTRY) && !whitelist.contains(FriendshipUIScreen.class.getName())) {
            whitelist.add(FRIENDSHIP_SCREEN_ENTRY);
        }

        // Reload receives the same list object that was edited in place.
        Method reload = config.getClass().getMethod("reloadScreenWhitelist", List.class);
        reload.invoke(config, whitelist);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void addToBakedWhitelist(Class<?> configClass) throws ReflectiveOperationException {
        Field bakedField = findField(configClass, "bakedScreenWhitelist");
        if (bakedField == null) {
            return;
        }

        bakedField.setAccessible(true);
        Object value = bakedField.get(null);
        // If the field holds anything other than a Set, nothing is added and no error is raised.
        if (value instanceof Set<?> rawSet) {
            Set<Class<?>> bakedWhitelist = (Set<Class<?>>) rawSet;
            bakedWhitelist.add(FriendshipUIScreen.class);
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

    private static Field findField(Class<?> owner, String fieldName) {
        Class<?> current = owner;
        // Walks from owner up through each superclass and returns the first declared field with
        // the name, whatever its visibility, or null once the hierarchy is exhausted.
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
