/*
 * Keeps the mod's settings in a static Data snapshot read from friendship.properties in the
 * loader's config directory, with static getters that the rest of the mod calls. load() writes a
 * default file when none exists. Otherwise it parses each key into a fresh Data, falling back per
 * key to the default when a value is missing or unparsable. It then installs the snapshot with one
 * assignment and rewrites the file when any of the newer keys are absent. save() serialises the
 * current snapshot; load and save share one lock, while the getters read CFG without locking.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.common.FriendshipConfigDefaults;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

public final class FriendshipNeoForgeConfig {
    /**
     * Resolved once at class initialisation from the loader's config directory.
     */
    private static final Path CONFIG_PATH =
        FMLPaths.CONFIGDIR.get().resolve("friendship.properties");

    /**
     * The field initialisers are the defaults. A new Data is both the starting config and the base
     * that each load fills in.
     */
    public static final class Data {
        public int distanceLimit = FriendshipConfigDefaults.DISTANCE_LIMIT;
        public int afkWindowSec = FriendshipConfigDefaults.AFK_WINDOW_SEC;
        public int passiveCheckIntervalTicks = FriendshipConfigDefaults.PASSIVE_CHECK_INTERVAL_TICKS;
        public int passiveGrowthIntervalSec = FriendshipConfigDefaults.PASSIVE_GROWTH_INTERVAL_SEC;
        public int dailyCapPerPair = FriendshipConfigDefaults.DAILY_CAP_PER_PAIR;
        public int teleportCooldownSeconds = FriendshipConfigDefaults.TELEPORT_COOLDOWN_SECONDS;
        public int reviveCooldownSeconds = FriendshipConfigDefaults.REVIVE_COOLDOWN_SECONDS;
        public boolean sameDimensionRequired = FriendshipConfigDefaults.SAME_DIMENSION_REQUIRED;
        public boolean allowPrank = FriendshipConfigDefaults.ALLOW_PRANK;
        public boolean prankInCombat = FriendshipConfigDefaults.PRANK_IN_COMBAT;
        public int prankCooldownSeconds = FriendshipConfigDefaults.PRANK_COOLDOWN_SECONDS;
        public double prankKnockbackStrength = FriendshipConfigDefaults.PRANK_KNOCKBACK_STRENGTH;
        public int maxRecentEvents = FriendshipConfigDefaults.MAX_RECENT_EVENTS;
        public boolean fixedSleepBonusEnabled = FriendshipConfigDefaults.FIXED_SLEEP_BONUS_ENABLED;
        /**
         * The defaults array itself is assigned, not a copy, so every Data without a configured
         * value holds the same array object, and the getter returns it directly.
         */
        public int[] companionMilestoneMinutes = FriendshipConfigDefaults.COMPANION_MILESTONE_MINUTES;
        public boolean debugMode = FriendshipConfigDefaults.DEBUG_MODE;
        public int hudDurationSec = FriendshipConfigDefaults.HUD_DURATION_SEC;
        public boolean allowCarryRangeGrab = FriendshipConfigDefaults.ALLOW_CARRY_RANGE_GRAB;
        public boolean enableFtbQuestIndependentMode = FriendshipConfigDefaults.ENABLE_FTB_QUEST_INDEPENDENT_MODE;
        public boolean enableLinkSharedHealth = FriendshipConfigDefaults.ENABLE_LINK_SHARED_HEALTH;
        public boolean renewAllSparksOnClick = FriendshipConfigDefaults.RENEW_ALL_SPARKS_ON_CLICK;
        /**
         * The default IDs are copied into a new LinkedHashSet for each Data, keeping their
         * declared order.
         */
        public Set<String> feedItemBlacklist = new LinkedHashSet<>(Arrays.asList(FriendshipConfigDefaults.FEED_ITEM_BLACKLIST));
    }

    /**
     * Replaced as a whole by load rather than changed field by field, so a getter reads either the
     * old snapshot or the new one.
     */
    private static Data CFG = new Data();

    private FriendshipNeoForgeConfig() {}

    public static synchronized void load() {
        // save() writes the current CFG, which still holds the defaults unless an earlier load
        // replaced it.
        if (!Files.exists(CONFIG_PATH)) {
            save();
            FriendshipNeoForge.LOGGER.info("Configuration file not found, created default at {}", CONFIG_PATH);
            return;
        }

        // Starting from a fresh Data means a key removed from the file falls back to its default,
        // not to the previously loaded value.
        Data d = new Data();
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            props.load(reader);
            d.distanceLimit = intProp(props, "distanceLimit", d.distanceLimit);
            d.afkWindowSec = intProp(props, "afkWindowSec", d.afkWindowSec);
            d.passiveCheckIntervalTicks = intProp(props, "passiveCheckIntervalTicks", d.passiveCheckIntervalTicks);
            d.passiveGrowthIntervalSec = intProp(props, "passiveGrowthIntervalSec", d.passiveGrowthIntervalSec);
            d.dailyCapPerPair = intProp(props, "dailyCapPerPair", d.dailyCapPerPair);
            d.teleportCooldownSeconds = intProp(props, "teleportCooldownSeconds", d.teleportCooldownSeconds);
            d.reviveCooldownSeconds = intProp(props, "reviveCooldownSeconds", d.reviveCooldownSeconds);
            d.sameDimensionRequired = boolProp(props, "sameDimensionRequired", d.sameDimensionRequired);
            d.allowPrank = boolProp(props, "allowPrank", d.allowPrank);
            d.prankInCombat = boolProp(props, "prankInCombat", d.prankInCombat);
            d.prankCooldownSeconds = intProp(props, "prankCooldownSeconds", d.prankCooldownSeconds);
            d.prankKnockbackStrength = doubleProp(props, "prankKnockbackStrength", d.prankKnockbackStrength);
            // Stored as written; the maxRecentEvents() getter raises 0 or negative values to 1.
            d.maxRecentEvents = intProp(props, "maxRecentEvents", d.maxRecentEvents);
            d.fixedSleepBonusEnabled = boolProp(props, "fixedSleepBonusEnabled", d.fixedSleepBonusEnabled);
            d.debugMode = boolProp(props, "debugMode", d.debugMode);
            d.hudDurationSec = intProp(props, "hudDurationSec", d.hudDurationSec);
            d.allowCarryRangeGrab = boolProp(props, "allowCarryRangeGrab", d.allowCarryRangeGrab);
            d.enableFtbQuestIndependentMode = boolProp(props, "enableFtbQuestIndependentMode", d.enableFtbQuestIndependentMode);
            d.enableLinkSharedHealth = boolProp(props, "enableLinkSharedHealth", d.enableLinkSharedHealth);
            d.renewAllSparksOnClick = boolProp(props, "renewAllSparksOnClick", d.renewAllSparksOnClick);
            // Entries read from the file are lowercased and trimmed by stringSetProp.
            d.feedItemBlacklist = stringSetProp(props, "feedItemBlacklist", d.feedItemBlacklist);

            // For example, "10, 30,60" becomes [10, 30, 60]. A non-integer or empty entry leaves
            // the default milestones in place.
            String ms = props.getProperty("companionMilestoneMinutes");
            if (ms != null && !ms.isBlank()) {
                // String.split drops trailing empty parts, so "10,20," gives [10, 20]. An empty
                // middle part, as in "10,,20", fails to parse.
                String[] parts = ms.split(",");
                int[] arr = new int[parts.length];
                try {
                    for (int i = 0; i < parts.length; i++) {
                        arr[i] = Integer.parseInt(parts[i].trim());
                    }
                    // The new array is assigned only after every part has parsed, so a partial
                    // list is never installed.
                    d.companionMilestoneMinutes = arr;
                } catch (NumberFormatException e) {
                    // keep default milestones
                }
            }

            // Assigned only after all keys are parsed. If reading the file fails, CFG keeps what
            // it held before.
            CFG = d;
            // Rewrite the file so newer keys appear in older configs
            if (!props.containsKey("enableFtbQuestIndependentMode")
                || !props.containsKey("enableLinkSharedHealth")
                || !props.containsKey("renewAllSparksOnClick")
                || !props.containsKey("feedItemBlacklist")) {
                // Properties.store rewrites the whole file from the freshly loaded values, so
                // comments written by hand are replaced by the standard header. Calling save()
                // here does not deadlock, because Java monitors are reentrant and this thread
                // already holds the lock.
                save();
            }
            FriendshipNeoForge.LOGGER.info("Configuration loaded from {}", CONFIG_PATH);
        } catch (IOException e) {
            // On the first load the previous values are the defaults; on a later reload they are
            // whatever the last successful load installed.
            FriendshipNeoForge.LOGGER.error("Failed to load configuration, using defaults", e);
        }
    }

    /**
     * Writes every field of CFG. It is synchronized on the same class lock as load, so a save
     * cannot interleave with a reload.
     */
    public static synchronized void save() {
        Properties props = new Properties();
        props.setProperty("distanceLimit", String.valueOf(CFG.distanceLimit));
        props.setProperty("afkWindowSec", String.valueOf(CFG.afkWindowSec));
        props.setProperty("passiveCheckIntervalTicks", String.valueOf(CFG.passiveCheckIntervalTicks));
        props.setProperty("passiveGrowthIntervalSec", String.valueOf(CFG.passiveGrowthIntervalSec));
        props.setProperty("dailyCapPerPair", String.valueOf(CFG.dailyCapPerPair));
        props.setProperty("teleportCooldownSeconds", String.valueOf(CFG.teleportCooldownSeconds));
        props.setProperty("reviveCooldownSeconds", String.valueOf(CFG.reviveCooldownSeconds));
        props.setProperty("sameDimensionRequired", String.valueOf(CFG.sameDimensionRequired));
        props.setProperty("allowPrank", String.valueOf(CFG.allowPrank));
        props.setProperty("prankInCombat", String.valueOf(CFG.prankInCombat));
        props.setProperty("prankCooldownSeconds", String.valueOf(CFG.prankCooldownSeconds));
        props.setProperty("prankKnockbackStrength", String.valueOf(CFG.prankKnockbackStrength));
        props.setProperty("maxRecentEvents", String.valueOf(CFG.maxRecentEvents));
        props.setProperty("fixedSleepBonusEnabled", String.valueOf(CFG.fixedSleepBonusEnabled));
        props.setProperty("debugMode", String.valueOf(CFG.debugMode));
        props.setProperty("hudDurationSec", String.valueOf(CFG.hudDurationSec));
        props.setProperty("allowCarryRangeGrab", String.valueOf(CFG.allowCarryRangeGrab));
        props.setProperty("enableFtbQuestIndependentMode", String.valueOf(CFG.enableFtbQuestIndependentMode));
        props.setProperty("enableLinkSharedHealth", String.valueOf(CFG.enableLinkSharedHealth));
        props.setProperty("renewAllSparksOnClick", String.valueOf(CFG.renewAllSparksOnClick));
        // Joined with commas and no spaces, the form that stringSetProp splits back apart on load.
        props.setProperty("feedItemBlacklist", String.join(",", CFG.feedItemBlacklist));
        props.setProperty("companionMilestoneMinutes", milestonesString());

        try {
            // Creates the config directory if it is missing, so a first run can write the file.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                props.store(writer, "Friendship Mod Configuration\n" +
                    "enableFtbQuestIndependentMode controls whether the FTB quest independent player setting is available.\n" +
                    "Default is false because FTB quest independent mode currently has many known bugs.\n" +
                    "enableLinkSharedHealth controls whether Soul Link merges the two players' health pools.\n" +
                    "Default is false because link shared health currently has many known bugs.\n" +
                    "renewAllSparksOnClick controls whether clicking one fire renews every friend's spark.\n" +
                    "feedItemBlacklist is a comma-separated list of item IDs that Friendship must never consume when feeding.");
            }
        } catch (IOException e) {
            // The failure is only logged; callers get no signal, and the in-memory settings stay
            // as they are.
            FriendshipNeoForge.LOGGER.error("Failed to save configuration", e);
        }
    }

    public static int distanceLimit() { return CFG.distanceLimit; }
    public static int afkWindowSec() { return CFG.afkWindowSec; }
    public static int passiveCheckIntervalTicks() { return CFG.passiveCheckIntervalTicks; }
    public static int passiveGrowthIntervalSec() { return CFG.passiveGrowthIntervalSec; }
    public static int dailyCapPerPair() { return CFG.dailyCapPerPair; }
    public static int teleportCooldownSeconds() { return CFG.teleportCooldownSeconds; }
    public static int reviveCooldownSeconds() { return CFG.reviveCooldownSeconds; }
    public static boolean sameDimensionRequired() { return CFG.sameDimensionRequired; }
    public static boolean allowPrank() { return CFG.allowPrank; }
    public static int prankCooldownSeconds() { return CFG.prankCooldownSeconds; }
    public static double prankKnockbackStrength() { return CFG.prankKnockbackStrength; }
    /**
     * A configured 0 or negative value becomes 1, so the event list always keeps at least the
     * newest entry.
     */
    public static int maxRecentEvents() { return Math.max(1, CFG.maxRecentEvents); }
    public static int[] companionMilestoneMinutes() { return CFG.companionMilestoneMinutes; }
    public static boolean fixedSleepBonusEnabled() { return CFG.fixedSleepBonusEnabled; }
    public static boolean debugMode() { return CFG.debugMode; }
    /**
     * Clamped to at least 1 second, in the same way as maxRecentEvents.
     */
    public static int hudDurationSec() { return Math.max(1, CFG.hudDurationSec); }
    public static boolean allowCarryRangeGrab() { return CFG.allowCarryRangeGrab; }
    public static boolean enableFtbQuestIndependentMode() { return CFG.enableFtbQuestIndependentMode; }
    public static boolean enableLinkSharedHealth() { return CFG.enableLinkSharedHealth; }
    public static boolean renewAllSparksOnClick() { return CFG.renewAllSparksOnClick; }
    /**
     * An exact string match against the set, so an ID must already be lowercase in namespace:path
     * form to match a loaded entry.
     */
    public static boolean isFeedItemBlacklisted(String itemId) { return CFG.feedItemBlacklist.contains(itemId); }
    public static boolean isFeedItemBlacklisted(ItemStack stack) {
        // The registry key's toString gives the item ID in namespace:path form, which Minecraft
        // keeps lowercase.
        return isFeedItemBlacklisted(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /**
     * The value is trimmed, so " 12 " becomes 12. Non-integer text such as "12.5" falls back to
     * the default.
     */
    private static int intProp(Properties props, String key, int def) {
        String v = props.getProperty(key);
        if (v == null) return def;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static double doubleProp(Properties props, String key, double def) {
        String v = props.getProperty(key);
        if (v == null) return def;
        try { return Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return def; }
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case. Any other text, such as
     * "yes", gives false rather than the default.
     */
    private static boolean boolProp(Properties props, String key, boolean def) {
        String v = props.getProperty(key);
        if (v == null) return def;
        return Boolean.parseBoolean(v.trim());
    }

    /**
     * A missing key returns a copy of the default set. A present but empty value returns an empty
     * set, which clears the blacklist. For example, "Minecraft:Apple, ,minecraft:apple" becomes
     * {minecraft:apple}: the blank part is skipped and the duplicate collapses.
     */
    private static Set<String> stringSetProp(Properties props, String key, Set<String> def) {
        String value = props.getProperty(key);
        if (value == null) return new LinkedHashSet<>(def);
        Set<String> result = new LinkedHashSet<>();
        for (String part : value.split(",")) {
            String id = part.trim().toLowerCase(Locale.ROOT);
            if (!id.isEmpty()) result.add(id);
        }
        return result;
    }

    private static String milestonesString() {
        int[] m = CFG.companionMilestoneMinutes;
        // An empty array is written as a blank value, which load treats as unset. So on the next
        // load the default milestones come back.
        if (m == null || m.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.length; i++) {
            if (i > 0) sb.append(",");
            sb.append(m[i]);
        }
        return sb.toString();
    }
}
