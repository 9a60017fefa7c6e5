// Stand-in for FTB Quests's RequestTeamDataMessage, not the real mod: a client request, handled on the server (the mod's mixin hooks handle).
package dev.ftb.mods.ftbquests.net;

public record RequestTeamDataMessage() {
    /** context: the network context; the mod reads its getPlayer() and queue(Runnable) reflectively */
    public static void handle(RequestTeamDataMessage message, Object context) {
    }
}
