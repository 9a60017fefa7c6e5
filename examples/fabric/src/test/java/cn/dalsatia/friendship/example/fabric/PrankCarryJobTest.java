package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker;
import org.junit.jupiter.api.Test;

/** The prank kick sequence, carry, throw, drop at look; a fall after a prank. The use key's place is in ClientJobTest. */
class PrankCarryJobTest extends HostScript {
    /** Pam and Pip, friends with these points, a day later, Pip two blocks ahead of Pam. */
    private void friends(int points) {
        friends("Pam", "Pip", points);
        run("day 1", "tp Pip 0 0 2", "look Pam Pip");
    }

    @Test
    void prankKickSequence() throws Exception {
        friends(50);
        String out = run("key Pam prank");
        assertTrue(out.contains("key=message.friendship.prank_kick_actor") && out.contains("payload Pip: HudMessagePayload[key=message.friendship.prank_kick_target"), out);
        assertEquals(1.0, host.player("Pip").method_23321(), 1e-6); // placed one block ahead
        assertEquals("animation.friendship_slick", FriendshipActionAnimationTracker.current(host.player("Pam").method_5667()).animationName());
        assertEquals(-2, FriendshipActionAnimationTracker.current(host.player("Pip").method_5667()).action());
        run("tick 70");
        assertEquals(2.5, host.player("Pip").method_23321(), 1e-6); // slid 1.5 blocks after the impact
        // a fall of 10 or more within 8 seconds of the prank
        assertTrue(run("damage Pip 10 fall").contains("advancement Pip: friendship:prank_fall_5"));
        assertTrue(file("Pam").contains("\"prank_20\": 1") && file("Pip").contains("memory.friendship.prank"));
        assertTrue(run("send Pam PairStatusRequest Pip").contains("total=51"));
        assertTrue(run("tp Pip 0 0 2", "send Pam PlayerActionRequest Pip 1").contains("key=message.friendship.prank_failed_cooldown"));
        // the cooldown is forgotten when the server stops
        for (int i = 2; i <= 20; i++) {
            out = run("stop", "join Pam", "join Pip", "tp Pip 0 0 2", "send Pam PlayerActionRequest Pip 1");
            assertEquals(i == 20, out.contains("advancement Pam: friendship:prank_20"), out);
        }
    }

    @Test
    void prankNeedsLevelOneAndNoFallAdvancementWithoutAPrank() {
        friends(1);
        String out = run("send Pam PlayerActionRequest Pip 1", "damage Pip 12 fall", "key Pam prank shift");
        assertTrue(out.contains("key=message.friendship.prank_failed_level") && !out.contains("prank_fall_5"), out);
        assertTrue(out.contains("key=message.friendship.prank_failed_carry_level"), out);
    }

    @Test
    void carryAtLevelTwoThenDropAtLook() {
        friends(300);
        String out = run("key Pam prank shift"); // Shift is the sneak key: a carry
        assertTrue(out.contains("carrying=true"), out);
        assertEquals(host.player("Pam"), host.player("Pip").method_5854());
        assertTrue(run("key Pam interact").contains("key=message.friendship.throw_failed_level"));
        out = run("use Pam Pip"); // a click while carrying drops Pip where Pam looks
        assertTrue(out.contains("carrying=false"), out);
        assertNull(host.player("Pip").method_5854());
        assertEquals(3.0, host.player("Pip").method_23321(), 1e-6); // 3 blocks out from the eyes
    }

    @Test
    void throwAtLevelThree() {
        friends(700);
        run("key Pam prank shift", "key Pam interact");
        assertNull(host.player("Pip").method_5854());
        assertEquals(2.0, host.player("Pip").method_18798().field_1350, 1e-6); // thrown forward
    }
}
