/*
 * Exercises the example host's server jobs through scripted players and raw request payloads. The
 * tests cover registration and the written config at start, pair status and event replies for
 * online, offline and unknown partners, and the friend-request cycle. They also check that skill
 * and settings changes come back in player data. Each test reads the lines that run returns and
 * checks HOST state or saved files directly.
 */
package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeConfig;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Start, pair replies, friend relation, skills and settings through the example host. */
class HostJobsTest extends Script {
    @Test
    void startRegistersEverythingAndWritesTheConfigThatIsReadBack() throws Exception {
        // One run covers the command, the settings payload it sends and placing the memorial
        // block; the command tree then holds a friendship node.
        List<String> out = run("join Stan", "cmd Stan friendship", "hold Stan friendship_memorial", "place Stan 3 0 3", "tick");
        assertTrue(has(out, "payload Stan NeoForgeOpenSettingsPayload[]"), out.toString());
        assertTrue(has(out, "place Stan -> SUCCESS"), out.toString());
        assertTrue(HOST.server().getCommands().getDispatcher().getRoot().getChildren().stream().anyMatch(n -> n.getName().equals("friendship")));
        // The config file is written into the save folder with a distance limit of 30; withConfig
        // then shows a changed value read back through the config class.
        String text = Files.readString(HOST.save().resolve("config/friendship.properties"));
        assertTrue(text.contains("distanceLimit=30"), text);
        withConfig("distanceLimit=31", () -> assertEquals(31, FriendshipNeoForgeConfig.distanceLimit()));
    }

    @Test
    void pairStatusEventsAndPlayerDataAnswerForOnlineOfflineAndUnknownNames() {
        run("join Pia", "join Pat", "cmd console friendship admin add Pia Pat 30");
        List<String> out = run("send Pia PairStatusRequest Pat", "send Pia PairEventsRequest Pat");
        // Admin add gives 30 points, still level 0, and near is true while both are online.
        assertTrue(has(out, "payload Pia NeoForgePairStatusPayload[target=Pat, level=0", "near=true", "total=30"), out.toString());
        assertTrue(has(out, "payload Pia NeoForgePairEventsPayload[target=Pat, items=[EventItem[day=" + day() + ", key=screen.friendship.event_admin]]"), out.toString());
        // Requests naming an unknown player produce no output lines.
        assertEquals(List.of(), run("send Pia PairStatusRequest Nobody", "send Pia PairEventsRequest Nobody"));
        out = run("leave Pat", "send Pia PairStatusRequest Pat", "send Pia PlayerDataRequest");
        // After Pat leaves, status is still answered with near false and the 30 points kept, and
        // Pat stays in Pia's partner list as offline.
        assertTrue(has(out, "NeoForgePairStatusPayload[target=Pat", "near=false", "total=30"), out.toString());
        assertTrue(has(out, "partners=[PartnerItem[name=Pat,", "online=false", "total=30]], skills="), out.toString());
    }

    @Test
    void friendRequestAcceptRejectCancelAndBreak() {
        run("join Fay", "join Fin");
        // A relation request with no points between the pair is refused with the prerequisite
        // message; once five points are added the same request goes through.
        assertTrue(has(run("send Fay FriendRelationRequest Fin 0"), "payload Fay NeoForgeHudMessagePayload[key=message.friendship.request_prerequisite"));
        run("cmd console friendship admin add Fay Fin 5");
        List<String> out = run("send Fay FriendRelationRequest Fin 0");
        assertTrue(has(out, "payload Fin NeoForgeHudMessagePayload[key=message.friendship.friend_request_received", "args=[Fay]"), out.toString());
        assertTrue(has(out, "payload Fay NeoForgePairStatusPayload[target=Fin", "relationState=1"), out.toString());
        // Fay's code 2 withdraws her pending request and Fin's status returns to 0; below, Fin's
        // code 3 refuses a fresh request the same way.
        assertTrue(has(run("send Fay FriendRelationRequest Fin 2"), "payload Fin NeoForgePairStatusPayload[target=Fay", "relationState=0"));
        run("send Fay FriendRelationRequest Fin 0");
        assertTrue(has(run("send Fin FriendRelationRequest Fay 3"), "payload Fay NeoForgePairStatusPayload[target=Fin", "relationState=0"));
        run("send Fay FriendRelationRequest Fin 0");
        // Answering a pending request with code 0 accepts it: state 3, a first-friend memory event
        // and an advancement for Fay.
        out = run("send Fin FriendRelationRequest Fay 0");
        assertTrue(has(out, "payload Fay NeoForgePairStatusPayload[target=Fin", "relationState=3"), out.toString());
        assertTrue(has(out, "payload Fin NeoForgePairEventsPayload[target=Fay", "memory.friendship.first_friend"), out.toString());
        assertTrue(has(out, "advancement Fay friendship:first_friend"), out.toString());
        // Code 1 from Fay ends the friendship while Fin is offline, leaving state 0 with the five
        // points kept.
        out = run("leave Fin", "send Fay FriendRelationRequest Fin 1", "send Fay PlayerDataRequest");
        assertTrue(has(out, "partners=[PartnerItem[name=Fin,", "online=false", "relationState=0, afk=false, total=5]], skills="), out.toString());
    }

    @Test
    void skillTogglesAndSettingsComeBackInPlayerData() {
        run("join Sid");
        List<String> out = run("send Sid SkillToggleRequest nodamage false", "send Sid PlayerSettingsRequest setting_tutorial 0",
            "send Sid PlayerSettingsRequest setting_voice 1", "send Sid PlayerSettingsRequest setting_interrupt 1",
            "send Sid PlayerSettingsRequest setting_ftb 1");
        // Only the last player-data payload is checked, since it follows all five requests.
        List<String> data = lines(out, "payload Sid NeoForgePlayerDataPayload");
        String last = data.get(data.size() - 1);
        assertTrue(last.contains("SkillItem[code=nodamage, on=false]") && last.contains("SkillItem[code=teleport, on=true]"), last);
        for (String s : List.of("setting_tutorial, value=0", "setting_voice, value=1", "setting_interrupt, value=1")) {
            assertTrue(last.contains("SettingsItem[key=" + s + "]"), last);
        }
        // FTB personal mode stays off while enableFtbQuestIndependentMode is off (the default)
        assertFalse(last.contains("setting_ftb"), last);
        assertTrue(has(run("send Sid SkillToggleRequest nodamage"), "error: SkillToggleRequest takes [String code, boolean on]"));
    }
}
