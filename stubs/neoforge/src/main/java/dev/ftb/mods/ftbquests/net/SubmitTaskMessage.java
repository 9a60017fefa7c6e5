// Stand-in for FTB Quests' SubmitTaskMessage, not the real mod: a client request; handle runs it on the server.
package dev.ftb.mods.ftbquests.net;

public record SubmitTaskMessage(long taskId) {
    public static void handle(SubmitTaskMessage message, Object context) {
    }
}
