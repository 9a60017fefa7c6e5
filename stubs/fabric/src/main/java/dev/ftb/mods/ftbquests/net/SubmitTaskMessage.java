// Stand-in for FTB Quests's SubmitTaskMessage, not the real mod: a client request, handled on the server (the mod's mixin hooks handle).
package dev.ftb.mods.ftbquests.net;

public record SubmitTaskMessage(long taskId) {
    public static void handle(SubmitTaskMessage message, Object context) {
    }
}
