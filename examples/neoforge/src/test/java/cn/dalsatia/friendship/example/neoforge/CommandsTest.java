/*
 * Drives the friendship command through the shared test script and checks the chat lines, payloads
 * and screens it reports. One test opens the settings screen from a client, changes the voice
 * choice and checks that the console gets no screen. The other shows admin subcommands failing
 * until the player is made operator.
 */
package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /friendship opens the settings screen on the client; admin dev, show and add need permission 4. */
class CommandsTest extends Script {
    @Test
    void friendshipOpensTheSettingsScreenWhereAVoiceModeIsPicked() {
        run("join Cora", "client Cora");
        List<String> out = run("cmd Cora friendship", "tick");
        assertTrue(out.contains("payload Cora NeoForgeOpenSettingsPayload[]") && out.contains("screen FriendshipNeoForgeSettingsScreen"), out.toString());
        assertTrue(has(run("screen"), "\"* Friends\""));
        // After this click the player data sent carries voice value 0 and the screen label turns
        // to Everyone, so the change is both stored and shown.
        out = run("click 94 91", "screen");
        assertTrue(has(out, "payload Cora NeoForgePlayerDataPayload") && has(out, "SettingsItem[key=setting_voice, value=0]"), out.toString());
        assertTrue(has(out, "\"* Everyone\""));
        run("click 189 167");
        // The console has no client, so no open-settings payload may be sent for it.
        assertEquals(0, count(run("cmd console friendship"), "OpenSettings"));
    }

    @Test
    void adminCommandsNeedAnOperator() {
        run("join Ada", "join Abe");
        assertTrue(has(run("cmd Ada friendship admin show"), "chat Ada \"Unknown or incomplete command"));
        run("op Ada");
        // Without a count the add logs add_one; with 3 it logs add_many(3), so the total Abe sees
        // is 1 + 3 = 4.
        List<String> out = run("cmd Ada friendship admin add Ada Abe", "cmd Ada friendship admin add Ada Abe 3");
        assertTrue(has(out, "chat Ada command.friendship.add_one()") && has(out, "chat Ada command.friendship.add_many(3)"), out.toString());
        assertTrue(has(out, "payload Abe NeoForgePairStatusPayload[target=Ada") && has(out, "total=4"));
        out = run("cmd Ada friendship admin show");
        assertEquals(4, count(out, "chat Ada debug.friendship."), out.toString());
        assertTrue(has(out, "debug.friendship.total_entry(" + HOST.player("Abe").getUUID() + ", 4)"));
        assertTrue(has(run("cmd Ada friendship admin dev true"), "chat Ada message.friendship.dev_on()"));
        assertTrue(has(run("cmd Ada friendship admin dev false"), "chat Ada message.friendship.dev_off()"));
        // The command parser's own errors cover an unknown player name and a count below the
        // minimum of 1.
        assertTrue(has(run("cmd Ada friendship admin add Ada Nobody 3"), "chat Ada \"No player was found"));
        assertTrue(has(run("cmd Ada friendship admin add Ada Abe 0"), "Integer must not be less than 1"));
    }
}
