// Stand-in for FTB Quests' RequestTeamDataMessage, not the real mod: a client request; handle runs it on the server.
package dev.ftb.mods.ftbquests.net;

public record RequestTeamDataMessage() {
    public static void handle(RequestTeamDataMessage message, Object context) {
    }
}
