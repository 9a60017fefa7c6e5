package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The prank kick and a fall after it; carrying a friend, throwing, setting down. */
class PrankCarryTest extends Script {
    @Test
    void prankKickFromTheKeyThenAFallAfterIt() throws Exception {
        friends("Kim6", "Kit6", 50);
        List<String> out = run("tp Kit6 0 0 2", "client Kim6", "look Kim6 Kit6", "key Kim6 prank shift");
        assertTrue(has(out, hud("Kim6", "prank_kick_actor", "tone=2, durationTicks=70, args=[Kit6]")), out.toString());
        assertTrue(has(out, hud("Kit6", "prank_kick_target", "tone=2, durationTicks=70, args=[Kim6]")));
        assertTrue(has(out, "payload Kit6 NeoForgePairEventsPayload[target=Kim6") && has(out, "memory.friendship.prank"));
        assertEquals(51, total("Kim6", "Kit6"));
        assertTrue(has(run("tick 70"), "animation.friendship_kicked"));
        assertEquals(2.5, HOST.player("Kit6").getZ(), 1e-6);
        String data = Files.readString(HOST.save().resolve("world/friendship_data/" + HOST.player("Kim6").getUUID() + ".json"));
        assertTrue(data.replace(" ", "").contains("\"prank_20\":1"), data);
        out = run("key Kim6 prank shift");
        assertTrue(has(out, hud("Kim6", "prank_failed_cooldown", "tone=2")), out.toString());
        // only a fall of ten or more within eight seconds of the kick counts
        assertFalse(has(run("damage Kit6 4 fall"), "prank_fall_5"));
        out = run("damage Kit6 12 fall");
        assertTrue(has(out, "advancement Kit6 friendship:prank_fall_5"), out.toString());
    }

    @Test
    void prankNeedsAFriendAtLevelOneInFrontInReach() {
        friends("Low6", "Lea6", 10);
        run("join Odd6", "tp Lea6 0 0 2", "tp Odd6 0 0 -2");
        assertTrue(has(run("send Low6 PlayerActionRequest Lea6 1"), hud("Low6", "prank_failed_level", "")));
        assertTrue(has(run("send Low6 PlayerActionRequest Odd6 1"), hud("Low6", "prank_failed_not_friend", "")));
        friends("Ned6", "Nia6", 50);
        run("tp Nia6 0 0 -2");
        assertTrue(has(run("send Ned6 PlayerActionRequest Nia6 1"), hud("Ned6", "prank_failed_direction", "")));
        run("tp Nia6 0 0 40");
        assertTrue(has(run("send Ned6 PlayerActionRequest Nia6 1"), hud("Ned6", "prank_failed_distance", "")));
        assertEquals(50, total("Ned6", "Nia6"));
    }

    @Test
    void carryThrowAtLevelThreeSetDownAndLetGo() {
        List<String> out = carry("Cal6", "Cat6", 300);
        assertTrue(has(out, "NeoForgeCarryStatePayload[carrier=" + HOST.player("Cal6").getUUID()) && has(out, "carrying=true"), out.toString());
        assertTrue(HOST.player("Cat6").getVehicle() == HOST.player("Cal6"));
        // both sides' points add up to 600: level 2, too low to throw
        assertTrue(has(run("send Cal6 PlayerActionRequest \"\" 0"), hud("Cal6", "throw_failed_level", "")));
        // the use key sets the friend down 0.9 blocks ahead of where the carrier looks
        run("look Cal6 none", "key Cal6 use");
        ServerPlayer cat = HOST.player("Cat6");
        assertFalse(cat.isPassenger());
        assertEquals(0.9, cat.getZ(), 1e-6);

        // 700 together is level 3: the interact action throws; the prank cooldown then holds the next carry
        carry("Tom6", "Tia6", 350);
        run("send Tom6 PlayerActionRequest \"\" 0");
        assertFalse(HOST.player("Tia6").isPassenger());
        assertEquals(0.5, HOST.player("Tia6").getDeltaMovement().y, 1e-6);
        assertTrue(has(run("sneak Tom6 on", "send Tom6 PlayerActionRequest Tia6 1"), hud("Tom6", "prank_failed_cooldown", "")));

        // the prank action lets go; a carried friend who sneaks gets off at the next check
        carry("Ava6", "Abe6", 300);
        run("send Ava6 PlayerActionRequest Abe6 1");
        assertFalse(HOST.player("Abe6").isPassenger());
        carry("Eli6", "Eve6", 300);
        run("sneak Eve6 on", "tick 20");
        assertFalse(HOST.player("Eve6").isPassenger());
    }

    /** a and b become friends; a, sneaking, picks b up from one block ahead. */
    private static List<String> carry(String a, String b, int points) {
        friends(a, b, points);
        return run("tp " + b + " 0 0 1", "sneak " + a + " on", "send " + a + " PlayerActionRequest " + b + " 1", "sneak " + a + " off");
    }
}
