/*
 * Registers as a voice chat plugin and exposes static helpers for voice groups. registerEvents
 * subscribes to the voice server start, and that handler stores the server API in a static field.
 * Every helper returns false or null until then, and also when the player has no connection or the
 * API throws. Groups are handed out as Object, so callers need no voice chat types.
 */
package cn.dalsatia.friendship.neoforge.integration;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForge;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import net.minecraft.server.level.ServerPlayer;

@ForgeVoicechatPlugin
public final class FriendshipVoicePlugin implements VoicechatPlugin {
    /**
     * Written by the server-start callback and read by the static helpers. Null means the voice
     * server has not started.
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
        FriendshipNeoForge.LOGGER.info("Friendship voice integration initialized");
    }
    
    public static boolean isAvailable() {
        return serverApi != null;
    }
    
    public static boolean isInGroup(ServerPlayer player) {
        if (serverApi == null) return false;
        try {
            VoicechatConnection conn = serverApi.getConnectionOf(player.getUUID());
            // A missing connection counts as not being in a group.
            return conn != null && conn.isInGroup();
        } catch (Exception e) {
            return false;
        }
    }
    
    public static Object getGroup(ServerPlayer player) {
        if (serverApi == null) return null;
        try {
            VoicechatConnection conn = serverApi.getConnectionOf(player.getUUID());
            if (conn == null || !conn.isInGroup()) return null;
            return conn.getGroup();
        } catch (Exception e) {
            return null;
        }
    }
    
    public static Object createGroup(String name) {
        if (serverApi == null) return null;
        try {
            // Passes the name with a null second argument. Any failure gives null.
            return serverApi.createGroup(name, null);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static boolean joinGroup(ServerPlayer player, Object group) {
        if (serverApi == null || group == null) return false;
        try {
            VoicechatConnection conn = serverApi.getConnectionOf(player.getUUID());
            if (conn == null) return false;
            // A group that is not a voice chat Group makes this cast throw ClassCastException,
            // which is caught and turns into false.
            conn.setGroup((Group) group);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
