/*
 * Drives the example Host through short text scripts and checks what comes back. Each test gets a
 * fresh save folder from HostScript. The run method joins every reply line, and the assertions
 * search that text for payload records, chat, file writes and advancements. The config check reads
 * a properties file from Fabric's game directory rather than the save folder. The relation test
 * walks one pair through request, reply, cancel, accept and break in order, because each step
 * depends on the state the last one left.
 */
package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

/** Start, pair replies, friend relation, skills and settings, each a short host script through the example's Host. */
class HostJobsTest extends HostScript {
    @Test
    void startRegistersContentCommandsAndPayloadsAndWritesTheConfig() throws Exception {
        // The bare "tp Alice" runs last, so the output ends with the usage text it prints.
        String out = run("join Alice", "hold Alice friendship:friendship_memorial", "place Alice 3 0 0",
                "hold Alice friendship:friendship_badge", "cmd Alice friendship", "send Alice PairStatusRequest Nobody", "tp Alice");
        assertTrue(out.contains("ok place -> SUCCESS"), out);
        assertTrue(out.contains("ok Alice holds 1 friendship:friendship_badge"), out);
        assertTrue(out.contains("ok cmd -> 1\n") && out.contains("payload Alice: OpenSettingsPayload[]"), out);
        // The cap in the replies must match dailyCapPerPair as read back from the config file
        // below.
        assertTrue(out.contains("cap=45,"), out);
        assertTrue(out.endsWith(Host.USAGE + "\n"), out);
        Properties props = new Properties();
        // The config path is resolved under FabricLoader's game directory, not the temporary save
        // folder.
        try (Reader r = Files.newBufferedReader(FabricLoader.getInstance().getGameDir().resolve("config/friendship.properties"))) {
            props.load(r);
        }
        assertEquals("45", props.getProperty("dailyCapPerPair"));
    }

    @Test
    void pairStatusEventsAndPlayerDataAnswerForOnlineOfflineAndUnknownNames() {
        String out = run("join Alice", "join Bob", "op Alice", "cmd Alice friendship admin add Alice Bob 5",
                "send Alice PairStatusRequest Bob", "send Alice PairEventsRequest Bob");
        // Five admin points still leave the pair at level 0.
        assertTrue(out.contains("payload Alice: PairStatusPayload[target=Bob, level=0") && out.contains("total=5, daysSince=1]"), out);
        assertTrue(out.contains("near=true"), out);
        assertTrue(out.contains("payload Alice: PairEventsPayload[target=Bob, items=[EventItem[day=0, key=screen.friendship.event_admin"), out);
        // After Bob leaves, his stored total of 5 is still reported, now with near=false, and
        // player data lists him as offline.
        out = run("leave Bob", "send Alice PairStatusRequest Bob", "send Alice PlayerDataRequest");
        assertTrue(out.contains("PairStatusPayload[target=Bob,") && out.contains("near=false") && out.contains("total=5,"), out);
        assertTrue(out.contains("PartnerItem[name=Bob, uuid=faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b, online=false"), out);
        out = run("send Alice PairStatusRequest Nobody", "send Alice PairEventsRequest Nobody");
        // An unknown name still gets a reply, with every field zero, rather than no reply at all.
        assertTrue(out.contains("PairStatusPayload[target=Nobody, level=0, levelName=screen.friendship.level_name.0, relationState=0, today=0"), out);
        assertTrue(out.contains("PairEventsPayload[target=Nobody, items=[], memories=[]]"), out);
    }

    @Test
    void friendRequestAcceptRejectCancelAndBreakOnlineAndOffline() {
        String out = run("join Alice", "join Bob", "send Alice FriendRelationRequest Bob 0");
        // Without shared points, a request brings no status reply.
        assertFalse(out.contains("PairStatusPayload"), "no points, no request: " + out);
        out = run("op Alice", "cmd Alice friendship admin add Alice Bob 5", "send Alice FriendRelationRequest Bob 0");
        // With 5 points, the request sends Bob a HUD notice and moves Alice's status to
        // relationState=1.
        assertTrue(out.contains("payload Bob: HudMessagePayload[key=message.friendship.friend_request_received, tone=8, durationTicks=100, args=[Alice]]"), out);
        assertTrue(out.contains("payload Alice: PairStatusPayload[target=Bob, level=0, levelName=screen.friendship.level_name.0, relationState=1,"), out);
        // Bob sending 3 at this point leaves Alice's status at relationState=0.
        out = run("send Bob FriendRelationRequest Alice 3");
        assertTrue(out.contains("payload Alice: PairStatusPayload[target=Bob, level=0, levelName=screen.friendship.level_name.0, relationState=0,"), out);
        out = run("send Alice FriendRelationRequest Bob 0", "send Alice FriendRelationRequest Bob 2");
        // State 2 right after a request must leave the final status line at relationState=0.
        assertTrue(out.contains("relationState=1,") && out.endsWith(lastStatus(out, "Bob", 0)), out);
        // Both sides sending 0 makes them friends, relationState=3: each gets an advancement and a
        // first-friend memory is recorded.
        out = run("send Alice FriendRelationRequest Bob 0", "send Bob FriendRelationRequest Alice 0", "send Alice PairEventsRequest Bob");
        assertTrue(out.contains("payload Bob: PairStatusPayload[target=Alice, level=0, levelName=screen.friendship.level_name.0, relationState=3,"), out);
        assertTrue(out.contains("advancement Alice: friendship:first_friend done") && out.contains("advancement Bob: friendship:first_friend done"), out);
        assertTrue(out.contains("key=memory.friendship.first_friend]"), out);
        // State 1 breaks the friendship and returns the pair to 0.
        out = run("send Alice FriendRelationRequest Bob 1");
        assertTrue(out.contains("payload Alice: PairStatusPayload[target=Bob, level=0, levelName=screen.friendship.level_name.0, relationState=0,"), out);
        out = run("send Alice FriendRelationRequest Bob 0", "send Bob FriendRelationRequest Alice 0", "leave Bob",
                "send Alice FriendRelationRequest Bob 1");
        // Breaking while Bob is offline still takes effect, and his partner entry shows
        // relationState=0.
        assertTrue(out.contains("PartnerItem[name=Bob, uuid=faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b, online=false, offlineSeconds=0, relationState=0,"), out);
        // Once Bob rejoins, he sees the break as well.
        out = run("join Bob", "send Bob PairStatusRequest Alice");
        assertTrue(out.contains("payload Bob: PairStatusPayload[target=Alice, level=0, levelName=screen.friendship.level_name.0, relationState=0,"), out);
    }

    @Test
    void skillTogglesAndSettingsAreStoredAndSentBack() {
        String out = run("join Alice", "send Alice SkillToggleRequest carry false", "send Alice PlayerSettingsRequest setting_voice 2",
                "send Alice PlayerSettingsRequest setting_interrupt 1", "send Alice PlayerSettingsRequest setting_ftb 1",
                "send Alice PlayerSettingsRequest setting_tutorial 0");
        assertTrue(out.contains("SkillItem[code=carry, on=false]"), out);
        // The data file line shows the settings were saved under save/friendship_data.
        assertTrue(out.contains("file: save/friendship_data/10920508-d5d8-3eed-93d2-92f193afe7d7.json"), out);
        // Leaving and rejoining before the request shows that the values come back from the saved
        // file.
        out = run("leave Alice", "join Alice", "send Alice PlayerDataRequest");
        assertTrue(out.contains("SkillItem[code=carry, on=false]") && out.contains("SkillItem[code=teleport, on=true]"), out);
        // Each setting is checked on its own, so a failure names the one that is missing.
        for (String s : List.of("setting_voice, value=2]", "setting_interrupt, value=1]", "setting_ftb, value=1]", "setting_tutorial, value=0]")) {
            assertTrue(out.contains("SettingsItem[key=" + s), s + " in " + out);
        }
    }

    /** The last PairStatusPayload line of this output for the target with this relation state, as the output ends with it. */
    private static String lastStatus(String out, String target, int state) {
        // The search starts at Alice's last status reply for the target, and the expected state
        // must appear between it and the end of the output.
        int i = out.lastIndexOf("payload Alice: PairStatusPayload[target=" + target + ",");
        String rest = out.substring(i);
        assertTrue(rest.contains("relationState=" + state + ","), out);
        // Searching from length-2 skips the trailing newline, so the result is the last line with
        // its newline. For example, "a\nb\n" gives "b\n", and a single line gives the whole
        // string.
        return out.substring(out.lastIndexOf('\n', out.length() - 2) + 1);
    }
}
