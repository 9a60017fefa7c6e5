/*
 * Lets code use the voice plugin's static helpers without linking against the voice chat API. Each
 * call first checks that the voicechat mod is loaded, then loads the plugin class by name and
 * invokes the matching static method by reflection. The plugin class is therefore touched only
 * when the mod is present. Any Throwable, linkage errors included, becomes false or null.
 */
package cn.dalsatia.friendship.neoforge.integration;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class NeoForgeVoiceChatBridge {
    private static final String PLUGIN_CLASS = "cn.dalsatia.friendship.neoforge.integration.FriendshipVoicePlugin";
    /**
     * Read once when the class initializes.
     */
    private static final boolean VOICECHAT_LOADED = ModList.get().isLoaded("voicechat");
    
    private NeoForgeVoiceChatBridge() {
    }
    
    public static boolean isLoaded() {
        return VOICECHAT_LOADED;
    }
    
    public static boolean isAvailable() {
        if (!VOICECHAT_LOADED) return false;
        try {
            // The class and method are looked up again on every call, because nothing is cached.
            Class<?> clazz = Class.forName(PLUGIN_CLASS);
            return (boolean) clazz.getMethod("isAvailable").invoke(null);
        } catch (Throwable t) {
            return false;
        }
    }
    
    public static boolean isInGroup(ServerPlayer player) {
        if (!VOICECHAT_LOADED) return false;
        try {
            Class<?> clazz = Class.forName(PLUGIN_CLASS);
            return (boolean) clazz.getMethod("isInGroup", ServerPlayer.class).invoke(null, player);
        } catch (Throwable t) {
            return false;
        }
    }
    
    public static Object getGroup(ServerPlayer player) {
        if (!VOICECHAT_LOADED) return null;
        try {
            Class<?> clazz = Class.forName(PLUGIN_CLASS);
            return clazz.getMethod("getGroup", ServerPlayer.class).invoke(null, player);
        } catch (Throwable t) {
            return null;
        }
    }
    
    public static Object createGroup(String name) {
        if (!VOICECHAT_LOADED) return null;
        try {
            Class<?> clazz = Class.forName(PLUGIN_CLASS);
            return clazz.getMethod("createGroup", String.class).invoke(null, name);
        } catch (Throwable t) {
            return null;
        }
    }
    
    public static boolean joinGroup(ServerPlayer player, Object group) {
        if (!VOICECHAT_LOADED || group == null) return false;
        try {
            Class<?> clazz = Class.forName(PLUGIN_CLASS);
            // The group travels as Object, matching the plugin's joinGroup(ServerPlayer, Object)
            // signature.
            return (boolean) clazz.getMethod("joinGroup", ServerPlayer.class, Object.class).invoke(null, player, group);
        } catch (Throwable t) {
            return false;
        }
    }
    
    /**
     * Unlike the other methods, this one is not gated on the mod. A null group throws
     * NullPointerException, which is caught and returns null.
     */
    public static Object getGroupId(Object group) {
        try {
            return group.getClass().getMethod("getId").invoke(group);
        } catch (Exception e) {
            return null;
        }
    }
}
