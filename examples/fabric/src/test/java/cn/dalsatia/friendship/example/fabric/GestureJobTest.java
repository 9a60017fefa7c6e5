package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1802;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Headpat, flower, feed and potion on a friend; the daily once-per-direction rule; too far. */
class GestureJobTest extends HostScript {
    @BeforeEach
    void friends() {
        run("join Gus", "join Gil", "join Gia");
        friends("Gus", "Gil", 1);
        run("tp Gil 1 0 0", "day 1");
    }

    @Test
    void patFlowerFoodAndPotionOnAFriend() {
        String out = run("use Gus Gil", "hold Gus poppy 2", "use Gus Gil", "hold Gus bread 2", "use Gus Gil");
        assertTrue(out.contains("animationName=animation.friendship_pat") && out.contains("advancement Gus: friendship:headpat"), out);
        assertTrue(out.contains("HandActionPayload[actor=" + host.player("Gus").method_5667() + ", action=1"), out); // fed
        assertEquals("1 minecraft:bread", host.player("Gus").method_6047().toString()); // Gil ate one
        run("hold Gus potion", "use Gus Gil");
        assertEquals(3, total("Gus", "Gil")); // 1 + pat + flower; food and potion give no points
        assertTrue(host.player("Gus").method_6047().method_7960()); // the potion was handed over
        assertTrue(host.player("Gil").method_31548().field_7547.stream().anyMatch(s -> s.method_31574(class_1802.field_8574)));
    }

    @Test
    void oncePerDayInEachDirection() {
        run("use Gus Gil", "use Gus Gil", "hold Gus poppy 2", "use Gus Gil", "use Gus Gil");
        assertEquals(3, total("Gus", "Gil"));
        assertTrue(host.player("Gus").method_6047().method_7960()); // both flowers were given
        run("use Gil Gus");
        assertEquals(4, total("Gus", "Gil"));
        run("day 2", "use Gus Gil");
        assertEquals(5, total("Gus", "Gil"));
    }

    /** Pats and food need a friend close by; a flower may go to a stranger (its first point). */
    @Test
    void tooFarOrNoFriend() {
        String out = run("tp Gil 4 0 0", "use Gus Gil", "tp Gia 1 0 1", "use Gus Gia", "hold Gus bread", "use Gus Gia");
        assertTrue(out.contains("key=message.friendship.too_far"), out);
        assertEquals(2, count(out, "key=message.friendship.action_failed"), out);
        assertFalse(host.player("Gus").method_6047().method_7960()); // no friend, no feeding
        assertEquals(1, total("Gus", "Gil"));
        run("hold Gus poppy", "use Gus Gia");
        assertEquals(1, total("Gus", "Gia"));
    }
}
