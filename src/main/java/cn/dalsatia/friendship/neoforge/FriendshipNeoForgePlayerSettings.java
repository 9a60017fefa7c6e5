/*
 * Keeps per-player integer settings in the player's data file under the world root, and calls
 * FriendshipDataStore.load on every access with no caching. set loads the file, changes one key
 * and saves it back, so a change persists only if both steps succeed; a failure is logged as a
 * warning and dropped. When loading fails, reads return the caller's default or an empty map and
 * log only at debug level.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.common.FriendshipDataStore;
import cn.dalsatia.friendship.common.FriendshipPlayerDataFile;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public final class FriendshipNeoForgePlayerSettings {
    public static final String SETTING_FTB = "setting_ftb";

    private FriendshipNeoForgePlayerSettings() {
    }

    public static int get(ServerPlayer player, String key, int defaultValue) {
        // When FTB independent mode is off in config, this key always reads as 0 whatever is
        // stored, and the file is not loaded.
        if (SETTING_FTB.equals(key) && !FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()) {
            return 0;
        }
        try {
            FriendshipPlayerDataFile data = FriendshipDataStore.load(player.getServer().getWorldPath(LevelResource.ROOT), player.getUUID());
            return data.playerSettings.getOrDefault(key, defaultValue);
        } catch (Exception exception) {
            FriendshipNeoForge.LOGGER.debug("Failed to read player setting {}", key, exception);
            return defaultValue;
        }
    }

    public static void set(ServerPlayer player, String key, int value) {
        try {
            FriendshipPlayerDataFile data = FriendshipDataStore.load(player.getServer().getWorldPath(LevelResource.ROOT), player.getUUID());
            data.playerSettings.put(key, value);
            FriendshipDataStore.save(player.getServer().getWorldPath(LevelResource.ROOT), player.getUUID(), data);
        } catch (Exception exception) {
            FriendshipNeoForge.LOGGER.warn("Failed to save player setting {}", key, exception);
        }
    }

    public static Map<String, Integer> all(ServerPlayer player) {
        try {
            FriendshipPlayerDataFile data = FriendshipDataStore.load(player.getServer().getWorldPath(LevelResource.ROOT), player.getUUID());
            // Returns a fresh LinkedHashMap, so callers can change it without touching the loaded
            // data.
            return new LinkedHashMap<>(data.playerSettings);
        } catch (Exception exception) {
            FriendshipNeoForge.LOGGER.debug("Failed to read player settings", exception);
            return new LinkedHashMap<>();
        }
    }
}
