package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.FriendshipClient;
import cn.dalsatia.friendship.client.screen.FriendshipUIScreen;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;

/** The client's keys, the friendship screen, HUD lines and the client cache. */
class ClientJobTest extends HostScript {
    /** Kim (the local client) and Kai, two blocks apart, friends with 300 points (level 2), a day later. */
    private void friends() {
        run("join Kim", "join Kai", "tp Kai 0 0 2");
        friends("Kim", "Kai", 300);
        run("day 1", "look Kim Kai");
    }

    /** A click at the middle of a layout element, or at base point (bx, by), mapped as the screen maps it. */
    private String click(String id) {
        var l = FriendshipUIScreen.LAYOUT;
        return click(l.x(id) + l.w(id) / 2.0, l.y(id) + l.h(id) / 2.0);
    }

    /** The first row under a group header in the request panel: its Add/Accept button (0) or its Reject button (1). */
    private String clickRequestRow(int button) {
        var l = FriendshipUIScreen.LAYOUT; // rows: header 24 px, gap 4, then a 56 px row with 90x50 buttons at the right
        double x = l.x("request_list") + l.w("request_list") - 96 - button * 94 + 45;
        return click(x, l.y("request_list") + 2 + 28 + 3 + 25);
    }

    private String click(double bx, double by) {
        class_437 s = host.client().field_1755;
        float scale = 0.3f * FriendshipUIScreen.LAYOUT.val("image_scale_gui_0") / 100f; // no window: UI scale 0.3
        double x = Math.round((s.field_22789 - 1440 * scale) / 2f) + bx * scale;
        double y = Math.round((s.field_22790 - 864 * scale) / 2f) + by * scale;
        return run("click " + x + " " + y);
    }

    @Test
    void keysWithAndWithoutShiftAndTarget() {
        friends();
        String carry = run("key Kim prank shift"); // Shift is the sneak key: a carry
        assertTrue(carry.contains("CarryStatePayload[carrier=" + host.player("Kim").method_5667()) && carry.contains("carrying=true"), carry);
        assertTrue(carry.contains("hud: ℹ Interact key to throw, use key or click them to put down"), carry);
        assertTrue(run("key Kim use").contains("carrying=false")); // the use key puts Kai down where Kim looks
        assertNull(host.player("Kai").method_5854());
        assertEquals(3.0, host.player("Kai").method_23321(), 1e-6);
        // the prank held back for its chord window still reaches the server (the carry started the cooldown)
        String prank = run("key Kim prank");
        assertTrue(prank.contains("message.friendship.prank_failed_cooldown"), prank);
        assertTrue(run("key Kim interact").contains("message.friendship.link_failed_level"));
        assertTrue(run("key Kim interact shift").contains("message.friendship.teleport_cast"));
        String none = run("look Kim none", "key Kim interact", "key Kim prank shift"); // no panel with shift
        assertFalse(none.contains("payload") || none.contains("screen"), none);
        String open = run("key Kim prank");
        assertTrue(open.contains("screen opened: FriendshipUIScreen") && open.contains("PlayerDataPayload"), open);
    }

    @Test
    void screenButtonsAndPanels() throws Exception {
        friends();
        run("look Kim none", "key Kim prank", "tick");
        String shown = run("screen");
        assertTrue(shown.contains("screen: \"Kai\"") && shown.contains("\"Level: Friend\""), shown);
        var l = FriendshipUIScreen.LAYOUT;
        String select = click(l.x("friend_1") + 20, l.y("friend_1") + 69.5); // Kai's row as drawn, at its lower edge
        assertTrue(select.contains("PairStatusPayload[target=Kai") && select.contains("PairEventsPayload[target=Kai"), select);
        assertTrue(click("sidebar_fire").contains("message.friendship.renew_spark_self"));
        assertTrue(click("skill_triggle1").contains("nodamage=false"));
        click("setting_button3");
        assertTrue(run("type hi").contains("file: config/friendship-cache/"));
        assertTrue(cacheFile().contains("\"Kai\": \"hi\""));
        FriendshipClient.PARTNER_NOTES.clear();
        assertTrue(click("setting_button4").contains("ok click -> handled"));
        assertTrue(run("screen").contains("\"FTB Quests\""));
        assertTrue(click("settings_row4_opt2").contains("SettingsItem[key=setting_ftb, value=1]"));
        assertEquals("hi", FriendshipClient.PARTNER_NOTES.get("Kai")); // player data reloads this world's notes
        assertTrue(click("settings_row1_opt2").contains("SettingsItem[key=setting_tutorial, value=1]"));
        assertFalse(FriendshipClient.showTutorials); // tutorial HUD lines (tone 7) are no longer drawn
        click("settings_confirm");
        assertFalse(run("screen").contains("\"FTB Quests\""));
        assertFalse(click("setting_button6").contains("relationState=0"));
        assertTrue(click("setting_button6").contains("relationState=0"));
        // request panel: Kai is a player nearby with points; Add sends the request
        click("friend_add");
        assertTrue(run("screen").contains("\"Add\""));
        assertTrue(clickRequestRow(0).contains("payload Kai: HudMessagePayload[key=message.friendship.friend_request_received"));
        run("look Kai none", "key Kai prank", "tick");
        click("friend_add");
        assertTrue(clickRequestRow(1).contains("relationState=0")); // reject
        run("send Kim FriendRelationRequest Kai 0");
        assertTrue(clickRequestRow(0).contains("relationState=3")); // accept
        click("request_confirm");
        String tp = click("skill_button2");
        assertTrue(tp.contains("message.friendship.teleport_cast") && host.client().field_1755 == null, tp);
    }

    private static String cacheFile() throws Exception {
        try (Stream<Path> files = Files.walk(Path.of("config", "friendship-cache"))) {
            StringBuilder sb = new StringBuilder();
            for (Path f : files.filter(f -> f.endsWith("data.json")).toList()) sb.append(Files.readString(f));
            return sb.toString();
        }
    }
}
