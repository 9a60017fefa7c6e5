// Stand-in for FTB Quests' ClaimRewardMessage, not the real mod: a client request; handle runs it on the server.
package dev.ftb.mods.ftbquests.net;

public record ClaimRewardMessage(long id, boolean shouldNotify) {
    public static void handle(ClaimRewardMessage message, Object context) {
    }
}
