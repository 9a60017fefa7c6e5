// Stand-in for FTB Quests' ClaimAllRewardsMessage, not the real mod: a client request; handle runs it on the server.
package dev.ftb.mods.ftbquests.net;

public record ClaimAllRewardsMessage() {
    public static void handle(ClaimAllRewardsMessage message, Object context) {
    }
}
