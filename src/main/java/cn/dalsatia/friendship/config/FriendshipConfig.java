/*
 * Holds the mod's settings in one static Data snapshot that is read from and written to
 * friendship.properties in the Fabric config directory. load builds a fresh Data from the
 * defaults, overlays each key that parses, and then swaps the whole object in. When the file is
 * missing, load writes the current values out instead. The accessors read whatever snapshot is
 * current, and two of them clamp to at least 1. load and save are synchronized with each other,
 * but the accessors are not.
 */
package cn.dalsatia.friendship.config;

import cn.dalsatia.friendship.FriendshipMod;
import cn.dalsatia.friendship.common.FriendshipConfigDefaults;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class FriendshipConfig {
    /**
     * Resolved once, when the class is initialised, from the loader's config directory.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("friendship.properties");

    /**
     * Every field starts from FriendshipConfigDefaults, so a new Data is a complete default set.
     * Any key that is absent from the file or fails to parse keeps its default.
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
         * Holds the same array object as the default constant, not a copy, and the accessor hands
         * out that same object.
         */
        public int[] companionMilestoneMinutes = FriendshipConfigDefaults.COMPANION_MILESTONE_MINUTES;
        public boolean debugMode = FriendshipConfigDefaults.DEBUG_MODE;
        public int hudDurationSec = FriendshipConfigDefaults.HUD_DURATION_SEC;
    }

    /**
     * load only replaces this reference as a whole and never edits fields in place, so a reader
     * sees either the old set or the new one.
     */
    private static Data CFG = new Data();

    public static synchronized void load() {
        if (Files.exists(CONFIG_PATH)) {
            Data d = new Data();
            Properties props = new Properties();
            // The file is read through a UTF-8 Reader rather than an InputStream, which Properties
            // would decode as ISO-8859-1, so non-ASCII values survive.
            try (Reader r = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                props.load(r);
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
                d.maxRecentEvents = intProp(props, "maxRecentEvents", d.maxRecentEvents);
                d.fixedSleepBonusEnabled = boolProp(props, "fixedSleepBonusEnabled", d.fixedSleepBonusEnabled);
                d.debugMode = boolProp(props, "debugMode", d.debugMode);
                d.hudDurationSec = intProp(props, "hudDurationSec", d.hudDurationSec);

                // The list is comma separated with optional spaces: "5, 30,60" becomes [5, 30,
                // 60].
                String ms = props.getProperty("companionMilestoneMinutes");
                if (ms != null && !ms.isBlank()) {
                    // String.split drops trailing empty strings, so "5,30," still parses as [5,
                    // 30]. "5,,30" has an empty middle element that throws, which discards the
                    // whole list.
                    String[] parts = ms.split(",");
                    int[] arr = new int[parts.length];
                    try {
                        for (int i = 0; i < parts.length; i++) {
                            arr[i] = Integer.parseInt(parts[i].trim());
                        }
                        d.companionMilestoneMinutes = arr;
                    } catch (NumberFormatException e) {
                        // malformed list: keep the default milestones
                    }
                }

                // The new snapshot is published only after every key has been read. If an
                // IOException occurs first, CFG keeps its previous values.
                CFG = d;
                FriendshipMod.LOGGER.info("Configuration loaded from {}", CONFIG_PATH);
            } catch (IOException e) {
                FriendshipMod.LOGGER.error("Failed to load configuration, using defaults", e);
            }
        } else {
            // At first start CFG still holds the defaults, so the new file lists every key with
            // its default value for the user to edit.
            save();
            FriendshipMod.LOGGER.info("Configuration file not found, created default at {}", CONFIG_PATH);
        }
    }

    /**
     * Writes every field of the current snapshot, including milestones; when load created the
     * file, debug mode and HUD duration are written too.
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
        // The list is written in the same comma form that load parses, so a save followed by a
        // load keeps the milestones.
        props.setProperty("companionMilestoneMinutes", milestonesString());

        try {
            // Creates the config directory if it is missing, so the writer below does not fail on
            // a fresh install.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (BufferedWriter w = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                // store escapes keys and values and writes the given text as a comment header
                // above them.
                props.store(w, "Friendship Mod Configuration");
            }
            FriendshipMod.LOGGER.debug("Configuration saved to {}", CONFIG_PATH);
        } catch (IOException e) {
            FriendshipMod.LOGGER.error("Failed to save configuration", e);
        }
    }

    // ---- accessors ----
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
     * Clamps zero or negative values from the file to 1, so a configured 0 acts as 1.
     */
    public static int maxRecentEvents() { return Math.max(1, CFG.maxRecentEvents); }
    public static int[] companionMilestoneMinutes() { return CFG.companionMilestoneMinutes; }
    public static boolean fixedSleepBonusEnabled() { return CFG.fixedSleepBonusEnabled; }

    /** 是否启用调试模式 */
    public static boolean debugMode() { return CFG.debugMode; }
    /** HUD 显示持续秒数 */
    public static int hudDurationSec() { return Math.max(1, CFG.hudDurationSec); }

    // ---- helpers ----
    private static int intProp(Properties p, String k, int def) {
        // The value is trimmed before parsing, so " 12 " gives 12. Non-integers such as "12.5" or
        // "abc" fall back to the default.
        String v = p.getProperty(k);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double doubleProp(Properties p, String k, double def) {
        String v = p.getProperty(k);
        if (v == null) return def;
        try {
            // Double.parseDouble also accepts forms such as "1e-1", "NaN" and "Infinity", and they
            // are returned as given.
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean boolProp(Properties p, String k, boolean def) {
        String v = p.getProperty(k);
        if (v == null) return def;
        // Unlike the numeric helpers, a present but unrecognised value does not fall back to the
        // default: anything other than "true" in any letter case, such as "yes", gives false.
        return Boolean.parseBoolean(v.trim());
    }

    private static String milestonesString() {
        int[] m = CFG.companionMilestoneMinutes;
        // An empty or null list is written as a blank value, and load skips blank values, so the
        // defaults come back on the next load.
        if (m == null || m.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.length; i++) {
            if (i > 0) sb.append(",");
            sb.append(m[i]);
        }
        return sb.toString();
    }
}
