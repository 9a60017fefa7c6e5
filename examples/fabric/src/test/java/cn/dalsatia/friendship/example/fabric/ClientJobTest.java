package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.FriendshipClient;
import cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker;
import cn.dalsatia.friendship.client.screen.FriendshipUIScreen;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.minecraft.class_437;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 14: the client's keys, the friendship screen, HUD lines, the client cache and the action animation state. */
class ClientJobTest {
    private Host h;

    /** Runs the lines and returns everything that came back, one string. */
    private String run(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) h.run(l).forEach(o -> sb.append(o).append('\n'));
        return sb.toString();
    }

    /** Alice (the local client, an op) and Bob, two blocks apart, friends with 300 points (level 2). */
    private void friends() throws Exception {
        h = new Host(Files.createTempDirectory("client-job"));
        run("join Alice", "join Bob", "tp Bob 0 0 2", "op Alice", "cmd Alice friendship admin add Alice Bob 300",
                "send Alice FriendRelationRequest Bob 0", "send Bob FriendRelationRequest Alice 0", "day 1", "look Alice Bob");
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
        class_437 s = h.client().field_1755;
        float scale = 0.3f * FriendshipUIScreen.LAYOUT.val("image_scale_gui_0") / 100f; // no window: UI scale 0.3
        double x = Math.round((s.field_22789 - 1440 * scale) / 2f) + bx * scale;
        double y = Math.round((s.field_22790 - 864 * scale) / 2f) + by * scale;
        return run("click " + x + " " + y);
    }

    @AfterEach
    void stop() {
        if (h != null && h.server() != null) h.run("stop");
    }

    @Test
    void keysWithAndWithoutShiftAndTarget() throws Exception {
        friends();
        String carry = run("sneak Alice on", "key Alice prank shift");
        assertTrue(carry.contains("CarryStatePayload[carrier=" + h.player("Alice").method_5667()) && carry.contains("carrying=true"), carry);
        assertTrue(carry.contains("hud: ℹ Sneak to put down, attack to throw"), carry);
        assertTrue(run("sneak Alice off", "key Alice use").contains("carrying=false"));
        // the prank held back for its chord window still reaches the server (the carry started the cooldown)
        String prank = run("key Alice prank");
        assertTrue(prank.contains("message.friendship.prank_failed_cooldown"), prank);
        assertTrue(run("key Alice interact").contains("message.friendship.link_failed_level"));
        assertTrue(run("key Alice interact shift").contains("message.friendship.teleport_cast"));
        String none = run("look Alice none", "key Alice interact", "key Alice prank shift"); // no panel with shift
        assertFalse(none.contains("payload") || none.contains("screen"), none);
        String open = run("key Alice prank");
        assertTrue(open.contains("screen opened: FriendshipUIScreen") && open.contains("PlayerDataPayload"), open);
    }

    @Test
    void kickSetsTheActionAnimationState() throws Exception {
        friends();
        run("key Alice prank");
        var alice = FriendshipActionAnimationTracker.current(h.player("Alice").method_5667());
        assertEquals("animation.friendship_slick", alice.animationName());
        assertEquals(-2, FriendshipActionAnimationTracker.current(h.player("Bob").method_5667()).action());
    }

    @Test
    void screenButtonsAndPanels() throws Exception {
        friends();
        run("look Alice none", "key Alice prank", "tick");
        String shown = run("screen");
        assertTrue(shown.contains("screen: \"Bob\"") && shown.contains("\"Level: Friend\""), shown);
        var l = FriendshipUIScreen.LAYOUT;
        String select = click(l.x("friend_1") + 20, l.y("friend_1") + 69.5); // Bob's row as drawn, at its lower edge
        assertTrue(select.contains("PairStatusPayload[target=Bob") && select.contains("PairEventsPayload[target=Bob"), select);
        assertTrue(click("sidebar_fire").contains("message.friendship.renew_spark_self"));
        assertTrue(click("skill_triggle1").contains("nodamage=false"));
        click("setting_button3");
        h.client().field_1755.method_25400('h', 0);
        h.client().field_1755.method_25400('i', 0);
        h.client().field_1755.method_25404(257, 0, 0); // Enter
        assertTrue(cacheFile().contains("\"Bob\": \"hi\""));
        FriendshipClient.PARTNER_NOTES.clear();
        assertTrue(click("setting_button4").contains("ok click -> handled"));
        assertTrue(run("screen").contains("\"FTB Quests\""));
        assertTrue(click("settings_row4_opt2").contains("SettingsItem[key=setting_ftb, value=1]"));
        assertEquals("hi", FriendshipClient.PARTNER_NOTES.get("Bob")); // player data reloads this world's notes
        assertTrue(click("settings_row1_opt2").contains("SettingsItem[key=setting_tutorial, value=1]"));
        assertFalse(FriendshipClient.showTutorials); // tutorial HUD lines (tone 7) are no longer drawn
        click("settings_confirm");
        assertFalse(run("screen").contains("\"FTB Quests\""));
        assertFalse(click("setting_button6").contains("relationState=0"));
        assertTrue(click("setting_button6").contains("relationState=0"));
        // request panel: Bob is a player nearby with points; Add sends the request
        click("friend_add");
        assertTrue(run("screen").contains("\"Add\""));
        assertTrue(clickRequestRow(0).contains("payload Bob: HudMessagePayload[key=message.friendship.friend_request_received"));
        run("look Bob none", "key Bob prank", "tick");
        click("friend_add");
        assertTrue(clickRequestRow(1).contains("relationState=0")); // reject
        run("send Alice FriendRelationRequest Bob 0");
        assertTrue(clickRequestRow(0).contains("relationState=3")); // accept
        click("request_confirm");
        String tp = click("skill_button2");
        assertTrue(tp.contains("message.friendship.teleport_cast") && h.client().field_1755 == null, tp);
    }

    private static String cacheFile() throws Exception {
        try (Stream<Path> files = Files.walk(Path.of("config", "friendship-cache"))) {
            StringBuilder sb = new StringBuilder();
            for (Path f : files.filter(f -> f.endsWith("data.json")).toList()) sb.append(Files.readString(f));
            return sb.toString();
        }
    }
}
