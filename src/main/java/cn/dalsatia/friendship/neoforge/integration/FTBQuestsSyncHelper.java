/*
 * Sends a player's FTB Quests team data to that player's client. The static initializer looks once
 * for a two-argument sendToPlayer on Architectury's NetworkManager whose first parameter accepts a
 * ServerPlayer. syncTeamData then builds a SyncTeamDataMessage from the data stored under the
 * player's UUID and sends it through that method.
 */
package cn.dalsatia.friendship.neoforge.integration;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForge;

import dev.ftb.mods.ftbquests.net.SyncTeamDataMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;

public final class FTBQuestsSyncHelper {
    private static final Method ARCHITECTURY_SEND;
    
    static {
        Method m = null;
        try {
            Class<?> clazz = Class.forName("dev.architectury.networking.NetworkManager");
            for (Method method : clazz.getMethods()) {
                // The first matching overload wins. If Architectury is absent or no overload fits,
                // the field stays null and syncTeamData sends nothing.
                if ("sendToPlayer".equals(method.getName()) && method.getParameterCount() == 2) {
                    if (ServerPlayer.class.isAssignableFrom(method.getParameterTypes()[0])) {
                        m = method;
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        ARCHITECTURY_SEND = m;
    }
    
    private FTBQuestsSyncHelper() {
    }
    
    public static void syncTeamData(ServerPlayer player) {
        try {
            ServerQuestFile questFile = ServerQuestFile.INSTANCE;
            // With no server quest file there is nothing to sync.
            if (questFile == null) return;
            
            TeamData personalTeamData = questFile.getOrCreateTeamData(player.getUUID());
            SyncTeamDataMessage msg = new SyncTeamDataMessage(personalTeamData);
            
            if (ARCHITECTURY_SEND != null) {
                ARCHITECTURY_SEND.invoke(null, player, msg);
            }
        } catch (Throwable t) {
            // Any failure, including an error thrown during the send, is only logged at debug
            // level.
            FriendshipNeoForge.LOGGER.debug("Failed to sync FTB Quests personal team data", t);
        }
    }
}
