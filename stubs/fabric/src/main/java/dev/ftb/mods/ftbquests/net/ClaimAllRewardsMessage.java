// Stand-in for FTB Quests's ClaimAllRewardsMessage, not the real mod: a client request, handled on the server (the mod's mixin hooks handle).
package dev.ftb.mods.ftbquests.net;

public record ClaimAllRewardsMessage() {
    /** context: the network context; the mod reads its getPlayer() and queue(Runnable) reflectively */
    public static void handle(ClaimAllRewardsMessage message, Object context) {
    }
}
