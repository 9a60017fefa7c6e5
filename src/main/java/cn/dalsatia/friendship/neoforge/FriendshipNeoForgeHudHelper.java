/*
 * Sends HUD messages to a single player as NeoForgeHudMessagePayload packets that carry a
 * translation key, a tone, a duration in ticks and string arguments. Each tone-named method fixes
 * the tone and converts the configured HUD duration from seconds to ticks, and every one of them
 * ends in sendHud.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.neoforge.network.NeoForgeHudMessagePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FriendshipNeoForgeHudHelper {

    private FriendshipNeoForgeHudHelper() {}

    public static void sendHudSuccess(ServerPlayer player, String key, Object... args) {
        // Seconds are multiplied by 20 ticks per second, so a configured 5 becomes 100 ticks. The
        // config is read on every call, so a change applies to the next message.
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_SUCCESS, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudInfo(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_INFO, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudWarn(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_WARN, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudError(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_ERROR, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudTeleport(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_TELEPORT, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudLink(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_LINK, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudSpark(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_SPARK, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudFriendRequest(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_FRIEND_REQUEST, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudVoice(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_VOICE, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void clearHud(ServerPlayer player, String key) {
        // Sends the key with the info tone, a duration of 0 and no arguments.
        sendHud(player, key, NeoForgeHudMessagePayload.TONE_INFO, 0);
    }

    public static void sendHud(ServerPlayer player, String key, int tone, int durationTicks, Object... args) {
        // A null player is ignored, so callers need not check for one.
        if (player == null) {
            return;
        }
        List<String> values = new ArrayList<>();
        // Arguments become strings through String.valueOf, so a null argument is sent as "null"
        // and any other object is sent as its toString.
        for (Object arg : args) {
            values.add(String.valueOf(arg));
        }
        // Only this one player receives the packet.
        PacketDistributor.sendToPlayer(player, new NeoForgeHudMessagePayload(key, tone, durationTicks, values));
    }
}
