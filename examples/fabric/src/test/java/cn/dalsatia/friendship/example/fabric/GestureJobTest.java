package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 5: headpat, flower, feed and potion on a friend; the daily once-per-direction rule; too far. */
class GestureJobTest {
    private final Host host;

    GestureJobTest() throws Exception {
        host = new Host(Files.createTempDirectory("gesture"));
        run("join Ann", "join Bob", "join Cid", "op Ann", "cmd Ann friendship admin add Ann Bob 1",
                "send Ann FriendRelationRequest Bob 0", "send Bob FriendRelationRequest Ann 0", "tp Bob 1 0 0", "day 1");
    }

    @AfterEach
    void down() {
        host.run("stop");
    }

    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String l : lines) out.append(String.join("\n", host.run(l))).append('\n');
        return out.toString();
    }

    /** Ann's total with this player, as the pair status reply gives it. */
    private int total(String name) {
        Matcher m = Pattern.compile("total=(\\d+)").matcher(run("send Ann PairStatusRequest " + name));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    void patFlowerFoodAndPotionOnAFriend() {
        String out = run("use Ann Bob", "hold Ann poppy 2", "use Ann Bob", "hold Ann bread 2", "use Ann Bob");
        assertTrue(out.contains("animationName=animation.friendship_pat") && out.contains("advancement Ann: friendship:headpat"), out);
        assertTrue(out.contains("HandActionPayload[actor=" + host.player("Ann").method_5667() + ", action=1"), out); // fed
        assertEquals("1 minecraft:bread", host.player("Ann").method_6047().toString()); // Bob ate one
        run("hold Ann potion", "use Ann Bob");
        assertEquals(3, total("Bob")); // 1 + pat + flower; food and potion give no points
        assertTrue(host.player("Ann").method_6047().method_7960()); // the potion was used up
    }

    @Test
    void oncePerDayInEachDirection() {
        run("use Ann Bob", "use Ann Bob", "hold Ann poppy 2", "use Ann Bob", "use Ann Bob");
        assertEquals(3, total("Bob"));
        assertTrue(host.player("Ann").method_6047().method_7960()); // both flowers were given
        run("use Bob Ann");
        assertEquals(4, total("Bob"));
        run("day 2", "use Ann Bob");
        assertEquals(5, total("Bob"));
    }

    /** Pats and food need a friend close by; a flower may go to a stranger (its first point). */
    @Test
    void tooFarOrNoFriend() {
        String out = run("tp Bob 4 0 0", "use Ann Bob", "tp Cid 1 0 1", "use Ann Cid", "hold Ann bread", "use Ann Cid");
        assertTrue(out.contains("key=message.friendship.too_far"), out);
        assertEquals(2, out.split("key=message.friendship.action_failed").length - 1, out);
        assertFalse(host.player("Ann").method_6047().method_7960()); // no friend, no feeding
        assertEquals(1, total("Bob"));
        run("hold Ann poppy", "use Ann Cid");
        assertEquals(1, total("Cid"));
    }
}
