/*
 * Sends a player's personal FTB Quests team data to that player. The static block picks the first
 * Architectury NetworkManager sendToPlayer method that has two parameters and whose first
 * parameter accepts class_3222. syncTeamData builds a SyncTeamDataMessage from the team data keyed
 * by the player's method_5667 value and passes it to that method. Any failure is logged at debug
 * level and never thrown.
 */
package cn.dalsatia.friendship.integration;

import cn.dalsatia.friendship.FriendshipMod;

import dev.ftb.mods.ftbquests.net.SyncTeamDataMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.lang.reflect.Method;

import net.minecraft.class_3222;

public final class FTBQuestsPersonalSync {
   private static final Method ARCHITECTURY_SEND;

   private FTBQuestsPersonalSync() {
   }

   public static void syncTeamData(class_3222 player) {
      try {
         ServerQuestFile questFile = ServerQuestFile.INSTANCE;
         if (questFile == null) {
            return;
         }

         TeamData personalTeamData = questFile.getOrCreateTeamData(player.method_5667());
         SyncTeamDataMessage msg = new SyncTeamDataMessage(personalTeamData);
         // If no matching method was found, the message is built but not sent.
         if (ARCHITECTURY_SEND != null) {
            ARCHITECTURY_SEND.invoke(null, player, msg);
         }
      } catch (Throwable e) {
         FriendshipMod.LOGGER.debug("Failed to sync FTB Quests personal team data", e);
      }
   }

   static {
      Method m = null;
      try {
         Class<?> clazz = Class.forName("dev.architectury.networking.NetworkManager");
         for (Method method : clazz.getMethods()) {
            if ("sendToPlayer".equals(method.getName())
               && method.getParameterCount() == 2
               && class_3222.class.isAssignableFrom(method.getParameterTypes()[0])) {
               m = method;
               break;
            }
         }
      } catch (Throwable ignored) {
      }
      ARCHITECTURY_SEND = m;
   }
}
