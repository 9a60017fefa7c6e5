package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.neoforge.network.NeoForgeHudMessagePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FriendshipNeoForgeHudHelper {

    private FriendshipNeoForgeHudHelper() {}

    public static void sendHudSuccess(ServerPlayer player, String key, Object... args) {
        // The config value is in seconds and is converted to ticks at 20 per second, e.g. 3 s
        // gives 60 ticks.
        sendHud(player, key, 1, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudInfo(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, 0, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudWarn(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, 2, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudError(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, 3, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudTeleport(ServerPlayer player, String key, Object... args) {
        // Tone codes used by this helper are 0 info, 1 success, 2 warn, 3 error, 4 teleport, 5
        // link, 6 spark, 8 friend request and 9 voice.
        sendHud(player, key, 4, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudLink(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, 5, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudSpark(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, 6, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudFriendRequest(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, 8, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void sendHudVoice(ServerPlayer player, String key, Object... args) {
        sendHud(player, key, 9, FriendshipNeoForgeConfig.hudDurationSec() * 20, args);
    }

    public static void clearHud(ServerPlayer player, String key) {
        // Sends the key with tone 0, a duration of 0 and no arguments.
        sendHud(player, key, 0, 0);
    }

    public static void sendHud(ServerPlayer player, String key, int tone, int durationTicks, Object... args) {
        // A null player is a no-op.
        if (player == null) {
            return;
        }
        List<String> values = new ArrayList<>();
        for (Object arg : args) {
            // Arguments travel as strings, so String.valueOf renders a null argument as "null".
            values.add(String.valueOf(arg));
        }
        PacketDistributor.sendToPlayer(player, new NeoForgeHudMessagePayload(key, tone, durationTicks, values));
    }
}
