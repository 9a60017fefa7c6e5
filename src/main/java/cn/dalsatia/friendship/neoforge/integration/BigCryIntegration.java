/*
 * Bridges to the big_cry mod by reflection, so this code compiles and runs without that mod's
 * classes. The static initializer resolves seven method handles once, and LOADED is true only if
 * the mod is loaded and every lookup succeeds. Each public method checks LOADED, fetches the
 * player's cry data through the state manager's get(UUID), then reads it or acts on it. Any
 * reflective failure gives false, or does nothing for stopCry, so callers never see an exception.
 */
package cn.dalsatia.friendship.neoforge.integration;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class BigCryIntegration {
    private static final boolean LOADED;
    private static final String STATE_MANAGER = "cn.dalsatia.bigcry.neoforge.player.BigCryNeoForgePlayerStateManager";
    private static final String CRY_LOGIC = "cn.dalsatia.bigcry.common.cry.CryLogic";
    private static final String CRY_DATA = "cn.dalsatia.bigcry.common.cry.CryData";
    private static final String CRYING_SERVICE = "cn.dalsatia.bigcry.neoforge.player.BigCryNeoForgeCryingService";
    
    /**
     * The handles below are set only on the success path and are read only when LOADED is true.
     */
    private static Method stateManagerGet;
    private static Method cryDataIsCrying;
    private static Method cryDataIsPassiveCry;
    private static Method cryDataGetFatalCooldown;
    private static Method cryLogicCanUsePassive;
    private static Method cryLogicStopCry;
    private static Method cryingServiceSync;
    
    static {
        boolean loaded = ModList.get().isLoaded("big_cry");
        if (loaded) {
            try {
                // A missing class or method throws here or in the lookups below, and the catch
                // then sets loaded to false.
                Class.forName(STATE_MANAGER);
                Class.forName(CRY_LOGIC);
                Class.forName(CRY_DATA);
                Class.forName(CRYING_SERVICE);
                
                stateManagerGet = Class.forName(STATE_MANAGER).getMethod("get", UUID.class);
                cryDataIsCrying = Class.forName(CRY_DATA).getMethod("isCrying");
                cryDataIsPassiveCry = Class.forName(CRY_DATA).getMethod("isPassiveCry");
                cryDataGetFatalCooldown = Class.forName(CRY_DATA).getMethod("getFatalCryCooldownTicks");
                cryLogicCanUsePassive = Class.forName(CRY_LOGIC).getMethod("canUsePassiveCryRescue");
                // stopCry takes the data object and a long, which callers fill with the level's
                // game time.
                cryLogicStopCry = Class.forName(CRY_LOGIC).getMethod("stopCry", Class.forName(CRY_DATA), long.class);
                cryingServiceSync = Class.forName(CRYING_SERVICE).getMethod("sync", ServerPlayer.class);
            } catch (Exception e) {
                loaded = false;
            }
        }
        LOADED = loaded;
    }
    
    private BigCryIntegration() {
    }
    
    public static boolean isLoaded() {
        return LOADED;
    }
    
    public static boolean isCrying(ServerPlayer player) {
        if (!LOADED) {
            return false;
        }
        try {
            // If get returns null, the instance invoke below throws NullPointerException, which is
            // caught and turns into false.
            Object data = stateManagerGet.invoke(null, player.getUUID());
            return (boolean) cryDataIsCrying.invoke(data);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isPassiveCry(ServerPlayer player) {
        if (!LOADED) {
            return false;
        }
        try {
            Object data = stateManagerGet.invoke(null, player.getUUID());
            return (boolean) cryDataIsPassiveCry.invoke(data);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static void stopCry(ServerPlayer player) {
        if (!LOADED) {
            return;
        }
        try {
            Object data = stateManagerGet.invoke(null, player.getUUID());
            // The stop call comes before sync; if it throws, sync is skipped.
            cryLogicStopCry.invoke(null, data, player.level().getGameTime());
            cryingServiceSync.invoke(null, player);
        } catch (Exception ignored) {
        }
    }

    /**
     * True only when passive rescue is enabled, the fatal cooldown is at most zero and no passive
     * cry is running. For example, a cooldown of 0 and no passive cry gives true, while a cooldown
     * of 40 gives false.
     */
    public static boolean shouldHandleDeath(ServerPlayer player) {
        if (!LOADED) {
            return false;
        }
        try {
            boolean passiveEnabled = (boolean) cryLogicCanUsePassive.invoke(null);
            if (!passiveEnabled) {
                return false;
            }
            Object data = stateManagerGet.invoke(null, player.getUUID());
            int cooldown = (int) cryDataGetFatalCooldown.invoke(data);
            boolean alreadyPassive = (boolean) cryDataIsPassiveCry.invoke(data);
            return cooldown <= 0 && !alreadyPassive;
        } catch (Exception e) {
            return false;
        }
    }
}
