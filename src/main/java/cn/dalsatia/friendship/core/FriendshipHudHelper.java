/*
 * Sends a HUD message packet to one player over Fabric networking. Each tone-named method fixes
 * its tone and the configured duration and hands off to sendHud, which turns the arguments into
 * strings and sends a HudMessagePayload. clearHud reuses the same path with the message key and no
 * arguments.
 */
package cn.dalsatia.friendship.core;

import cn.dalsatia.friendship.config.FriendshipConfig;
import cn.dalsatia.friendship.network.HudMessagePayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Sends HUD messages. The int passed as tone picks the message style, and the configured duration
 * in seconds is turned into ticks at 20 per second. For example, 5 s gives 100 ticks.
 */
public final class FriendshipHudHelper {

    public static void sendHudSuccess(class_3222 player, String key, Object... args) {
        // hudDurationSec() is called on every send rather than being stored here.
        sendHud(player, key, HudMessagePayload.TONE_SUCCESS, FriendshipConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudInfo(class_3222 player, String key, Object... args) {
        sendHud(player, key, HudMessagePayload.TONE_INFO, FriendshipConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudWarn(class_3222 player, String key, Object... args) {
        sendHud(player, key, HudMessagePayload.TONE_WARN, FriendshipConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudError(class_3222 player, String key, Object... args) {
        sendHud(player, key, HudMessagePayload.TONE_ERROR, FriendshipConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudTeleport(class_3222 player, String key, Object... args) {
        sendHud(player, key, HudMessagePayload.TONE_TELEPORT, FriendshipConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudLink(class_3222 player, String key, Object... args) {
        sendHud(player, key, HudMessagePayload.TONE_LINK, FriendshipConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudSpark(class_3222 player, String key, Object... args) {
        sendHud(player, key, HudMessagePayload.TONE_SPARK, FriendshipConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudFriendRequest(class_3222 player, String key, Object... args) {
        sendHud(player, key, HudMessagePayload.TONE_FRIEND_REQUEST, FriendshipConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudVoice(class_3222 player, String key, Object... args) {
        sendHud(player, key, HudMessagePayload.TONE_VOICE, FriendshipConfig.hudDurationSec() * 20, args);
    }

    // A zero duration tells the client to remove the message with this key.
    public static void clearHud(class_3222 player, String key) {
        sendHud(player, key, HudMessagePayload.TONE_INFO, 0);
    }

    public static void sendHud(class_3222 player, String key, int tone, int durationTicks, Object... args) {
        // A null player is skipped without sending anything.
        if (player == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        // Every argument becomes a string, and a null argument becomes "null". For example, the
        // args (3, "Alex") are sent as ["3", "Alex"].
        for (Object arg : args) {
            list.add(String.valueOf(arg));
        }
        ServerPlayNetworking.send(player, new HudMessagePayload(key, tone, durationTicks, list));
    }

    private FriendshipHudHelper() {
    }
}
