/*
 * Reflective bridge to the big_cry mod. The static block checks that the mod is loaded, resolves
 * four classes and seven methods by name, and sets LOADED only if every lookup succeeds. Each
 * query fetches the player's data object through the state manager's static get(UUID), keyed by
 * the player's method_5667 value, then invokes a method on that object. Every reflective failure
 * turns into false or a silent no-op, so callers never handle exceptions.
 */
package cn.dalsatia.friendship.integration;

import java.lang.reflect.Method;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * Optional integration with Big Cry.
 * All Big Cry classes and methods are accessed through reflection.
 */
public final class BigCryIntegration {
    
    /**
     * Assigned once in the static block. It is true only when the mod is reported loaded and all
     * seven Method lookups succeeded, so every Method field is non-null whenever it is true.
     */
    private static final boolean LOADED;
    
    private static final String STATE_MANAGER = "cn.dalsatia.bigcry.fabric.player.BigCryFabricPlayerStateManager";
    private static final String CRY_LOGIC = "cn.dalsatia.bigcry.common.cry.CryLogic";
    private static final String CRY_DATA = "cn.dalsatia.bigcry.common.cry.CryData";
    private static final String CRYING_SERVICE = "cn.dalsatia.bigcry.fabric.player.BigCryFabricCryingService";
    
    private static Method stateManagerGet;
    private static Method cryDataIsCrying;
    private static Method cryDataIsPassiveCry;
    private static Method cryDataGetFatalCooldown;
    private static Method cryLogicCanUsePassive;
    private static Method cryLogicStopCry;
    private static Method cryingServiceSync;
    
    static {
        boolean found = FabricLoader.getInstance().isModLoaded("big_cry");
        boolean loaded = false;
        
        if (found) {
            try {
                // Loading all four classes first means a missing class throws before any Method
                // field is assigned.
                Class.forName(STATE_MANAGER);
                Class.forName(CRY_LOGIC);
                Class.forName(CRY_DATA);
                Class.forName(CRYING_SERVICE);
                
                stateManagerGet = Class.forName(STATE_MANAGER).getMethod("get", UUID.class);
                cryDataIsCrying = Class.forName(CRY_DATA).getMethod("isCrying");
                cryDataIsPassiveCry = Class.forName(CRY_DATA).getMethod("isPassiveCry");
                cryDataGetFatalCooldown = Class.forName(CRY_DATA).getMethod("getFatalCryCooldownTicks");
                cryLogicCanUsePassive = Class.forName(CRY_LOGIC).getMethod("canUsePassiveCryRescue");
                // Both this and canUsePassiveCryRescue are invoked below with a null receiver, so
                // they are used as static methods; stopCry takes a CryData and a long.
                cryLogicStopCry = Class.forName(CRY_LOGIC).getMethod("stopCry", Class.forName(CRY_DATA), long.class);
                cryingServiceSync = Class.forName(CRYING_SERVICE).getMethod("sync", net.minecraft.class_3222.class);
                
                loaded = true;
            } catch (Exception ignored) {
            }
        }
        
        // If an exception is caught, loaded stays false, and fields assigned before the failure
        // are never used.
        LOADED = loaded;
    }
    
    private BigCryIntegration() {
    }
    
    public static boolean isLoaded() {
        return LOADED;
    }
    
    public static boolean isCrying(net.minecraft.class_3222 player) {
        if (!LOADED) return false;
        try {
            // If get returns null, invoking isCrying on it throws, and the catch turns that into
            // false.
            Object data = stateManagerGet.invoke(null, player.method_5667());
            return (boolean) cryDataIsCrying.invoke(data);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isPassiveCry(net.minecraft.class_3222 player) {
        if (!LOADED) return false;
        try {
            Object data = stateManagerGet.invoke(null, player.method_5667());
            return (boolean) cryDataIsPassiveCry.invoke(data);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static void stopCry(net.minecraft.class_3222 player) {
        if (!LOADED) return;
        try {
            Object data = stateManagerGet.invoke(null, player.method_5667());
            // The long argument comes from player.method_37908().method_8510(). If stopCry throws,
            // the sync call is skipped.
            cryLogicStopCry.invoke(null, data, player.method_37908().method_8510());
            cryingServiceSync.invoke(null, player);
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Returns true when Big Cry's passive rescue is enabled, its fatal cooldown has run out
     * and the player is not already in a passive cry.
     */
    public static boolean shouldHandleDeath(net.minecraft.class_3222 player) {
        if (!LOADED) return false;
        try {
            // The global passive setting is checked first, so the per-player lookup is skipped
            // when it is disabled.
            boolean passiveEnabled = (boolean) cryLogicCanUsePassive.invoke(null);
            if (!passiveEnabled) return false;
            
            Object data = stateManagerGet.invoke(null, player.method_5667());
            int cooldown = (int) cryDataGetFatalCooldown.invoke(data);
            boolean alreadyPassive = (boolean) cryDataIsPassiveCry.invoke(data);
            
            // For example, a cooldown of 0 and no passive cry gives true. A cooldown of 40 gives
            // false. A negative cooldown also counts as expired.
            return cooldown <= 0 && !alreadyPassive;
        } catch (Exception e) {
            return false;
        }
    }
}
