/*
 * Voice chat plugin that keeps the server API once the voice chat server starts and offers static
 * helpers to query and change a player's voice group. serverApi stays null until
 * VoicechatServerStartedEvent fires, so before then every helper returns false or null. Each
 * helper also turns exceptions into the same fallback values. Groups are handed around as Object,
 * so callers need no compile-time reference to the Group type.
 */
package cn.dalsatia.friendship.integration;

import cn.dalsatia.friendship.FriendshipMod;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import net.minecraft.class_3222;

public class FriendshipVoicePlugin implements VoicechatPlugin {
    
    /**
     * Shared by all static helpers and written only in onServerStarted.
     */
    private static VoicechatServerApi serverApi;
    
    @Override
    public String getPluginId() {
        return "friendship";
    }
    
    @Override
    public void initialize(VoicechatApi api) {
    }
    
    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
    }
    
    private void onServerStarted(VoicechatServerStartedEvent event) {
        serverApi = event.getVoicechat();
        FriendshipMod.LOGGER.info("Friendship voice integration initialized");
    }
    
    public static boolean isAvailable() {
        return serverApi != null;
    }
    
    public static boolean isInGroup(net.minecraft.class_3222 player) {
        if (serverApi == null) return false;
        try {
            VoicechatConnection conn = serverApi.getConnectionOf(player.method_5667());
            // A player with no connection counts as not in a group.
            return conn != null && conn.isInGroup();
        } catch (Exception e) {
            return false;
        }
    }
    
    public static Object getGroup(net.minecraft.class_3222 player) {
        if (serverApi == null) return null;
        try {
            VoicechatConnection conn = serverApi.getConnectionOf(player.method_5667());
            // A connection outside any group yields null instead of calling getGroup.
            if (conn == null || !conn.isInGroup()) return null;
            return conn.getGroup();
        } catch (Exception e) {
            return null;
        }
    }
    
    public static Object createGroup(String name) {
        if (serverApi == null) return null;
        try {
            return serverApi.createGroup(name, null);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static boolean joinGroup(net.minecraft.class_3222 player, Object group) {
        if (serverApi == null || group == null) return false;
        try {
            VoicechatConnection conn = serverApi.getConnectionOf(player.method_5667());
            if (conn == null) return false;
            // The group must be a Group such as one from createGroup or getGroup. Any other object
            // fails the cast, and the catch returns false.
            conn.setGroup((Group) group);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
