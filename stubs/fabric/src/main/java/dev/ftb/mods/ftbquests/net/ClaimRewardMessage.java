// Stand-in for FTB Quests's ClaimRewardMessage, not the real mod: a client request, handled on the server (the mod's mixin hooks handle).
package dev.ftb.mods.ftbquests.net;

public record ClaimRewardMessage(long id, boolean shouldNotify) {
    public static void handle(ClaimRewardMessage message, Object context) {
    }
}
