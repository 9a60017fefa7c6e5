package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** The client's keys, the friendship panel with its overlays, HUD lines and the client cache. */
class ClientTest extends Script {
    static final Minecraft MC = Minecraft.getInstance();

    @Test
    void keysWithAndWithoutShiftAndTarget() throws Exception {
        friends("Uma", "Ulf", 300);
        run("client Uma", "tp Ulf 0 0 2", "look Uma Ulf");
        // aimed at a friend: interact asks for a link (needs level 3), with shift a teleport; the HUD line is drawn a tick later
        List<String> out = run("key Uma interact", "tick");
        assertTrue(has(out, hud("Uma", "link_failed_level", "")) && out.contains("hud \"✘ Link needs friendship level 3.\""), out.toString());
        assertTrue(has(run("key Uma interact shift"), hud("Uma", "teleport_cast", "")));
        // without shift the prank waits out a short window for a second key
        assertTrue(has(run("key Uma prank"), hud("Uma", "prank_kick_actor", "tone=2, durationTicks=70, args=[Ulf]")));
        run("tick"); // the kicker's slick animation puts the camera behind the player
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        assertTrue(has(run("key Uma prank shift"), hud("Uma", "prank_failed_cooldown", "")));
        run("look Uma none");
        assertTrue(run("key Uma interact").stream().noneMatch(s -> s.startsWith("payload") || s.startsWith("screen")));
        out = run("key Uma prank");
        assertTrue(has(out, "screen FriendshipNeoForgeUIScreen") && has(out, "payload Uma NeoForgePlayerDataPayload"), out.toString());
    }

    @Test
    void panelListsPartnersAndItsButtonsAct() throws Exception {
        friends("Una", "Urs", 300);
        friends("Una", "Uta", 100);
        panel("Una");
        run("tick 40");
        List<String> out = at(136, 134 + 78 + 35);
        assertTrue(has(out, "PairStatusPayload[target=Uta") && has(out, "PairEventsPayload[target=Uta"), out.toString());
        assertTrue(has(at(141, 637), hud("Uta", "renew_spark_target", "tone=6, durationTicks=100, args=[Una]")));
        assertTrue(has(at(991, 457), "PairStatusPayload[target=Uta, level=1, levelName=screen.friendship.level_name.1, relationState=3, today=1, cap=45, near=true, nodamage=false"));
        // a note replaces the name and is kept in the client cache
        at(1147, 535);
        assertTrue(has(run("type Pal"), "file config/friendship-cache/"));
        assertTrue(newestCache().contains("\"Uta\": \"Pal\""));
        FriendshipNeoForgeClientState.partnerNotes.clear();
        run("send Una PlayerDataRequest");
        List<String> screen = run("screen");
        assertTrue(has(screen, "\"Urs\"") && has(screen, "\"Pal\"") && has(screen, "✿"), screen.toString());
        // settings overlay: tutorials off hide tone 7 lines; the voice choice is stored by the server
        at(1267, 535);
        assertTrue(has(run("screen"), "\"Cancel teleport by\""));
        at(1070, 325);
        at(1108, 377);
        at(1039, 631);
        screen = run("screen");
        assertFalse(has(screen, "Cancel teleport by") || has(screen, "✿"), screen.toString());
        assertTrue(has(run("send Una PlayerDataRequest"), "SettingsItem[key=setting_voice, value=2]"));
        at(1267, 535);
        at(960, 325);
        at(1039, 631);
        // delete needs a second click
        assertFalse(has(at(1266, 600), "relationState=0"));
        assertTrue(has(at(1266, 600), "PairStatusPayload[target=Una, level=1, levelName=screen.friendship.level_name.1, relationState=0"));
        at(136, 169);
        assertTrue(has(at(991, 507), hud("Una", "teleport_cast", "")));
        assertNull(MC.screen);
    }

    @Test
    void requestPanelAcceptsAddsAndRejects() {
        run("join Ugo", "join Ula", "join Ute", "cmd console friendship admin add Ula Ugo 10", "cmd console friendship admin add Ute Ugo 10",
            "send Ula FriendRelationRequest Ugo 0");
        panel("Ugo");
        at(125, 796);
        List<String> screen = run("screen");
        assertTrue(has(screen, "\"Pending requests\"") && has(screen, "\"Ula\"") && has(screen, "\"Ute\""), screen.toString());
        // rows: a header (24) and a row (56), 4 apart, from y 252; the row's buttons at its right end
        assertTrue(has(at(670, 308), "PairStatusPayload[target=Ugo, level=0, levelName=screen.friendship.level_name.0, relationState=3"));
        assertTrue(has(at(670, 308), hud("Ute", "friend_request_received", "tone=8, durationTicks=100, args=[Ugo]")));
        assertTrue(has(run("screen"), "\"Pending\""));
        run("join Uri", "cmd console friendship admin add Uri Ugo 10", "send Uri FriendRelationRequest Ugo 0");
        List<String> out = at(576, 308);
        assertTrue(has(out, "PairStatusPayload[target=Ugo, level=0, levelName=screen.friendship.level_name.0, relationState=0"), out.toString());
        at(613, 625);
        assertFalse(has(run("screen"), "Friend Requests"));
    }

    private static String newestCache() throws Exception {
        try (Stream<Path> files = Files.walk(Path.of("config", "friendship-cache"))) {
            Path p = files.filter(f -> f.endsWith("data.json")).max(Comparator.comparing(f -> f.toFile().lastModified())).orElseThrow();
            return Files.readString(p);
        }
    }
}
