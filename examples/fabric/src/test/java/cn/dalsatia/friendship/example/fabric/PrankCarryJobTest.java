package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 6: the prank kick sequence, carry, throw, drop at look, place; a fall after a prank. */
class PrankCarryJobTest {
    private final Host host;

    PrankCarryJobTest() throws Exception {
        host = new Host(Files.createTempDirectory("prank"));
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

    /** Ann and Bob, friends with these points, a day later, Bob two blocks ahead of Ann. */
    private void friends(int points) {
        run("join Ann", "join Bob", "op Ann", "cmd Ann friendship admin add Ann Bob " + points,
                "send Ann FriendRelationRequest Bob 0", "send Bob FriendRelationRequest Ann 0", "day 1", "tp Bob 0 0 2", "look Ann Bob");
    }

    private String file(String name) throws Exception {
        return Files.readString(host.saveDir().resolve("friendship_data/" + host.player(name).method_5667() + ".json"));
    }

    @Test
    void prankKickSequence() throws Exception {
        friends(50);
        String out = run("key Ann prank");
        assertTrue(out.contains("key=message.friendship.prank_kick_actor") && out.contains("payload Bob: HudMessagePayload[key=message.friendship.prank_kick_target"), out);
        assertEquals(1.0, host.player("Bob").method_23321(), 1e-6); // placed one block ahead
        run("tick 70");
        assertEquals(2.5, host.player("Bob").method_23321(), 1e-6); // slid 1.5 blocks after the impact
        // a fall of 10 or more within 8 seconds of the prank
        assertTrue(run("damage Bob 10 fall").contains("advancement Bob: friendship:prank_fall_5"));
        assertTrue(file("Ann").contains("\"prank_20\": 1") && file("Bob").contains("memory.friendship.prank"));
        assertTrue(run("send Ann PairStatusRequest Bob").contains("total=51"));
        assertTrue(run("tp Bob 0 0 2", "send Ann PlayerActionRequest Bob 1").contains("key=message.friendship.prank_failed_cooldown"));
        // the cooldown is forgotten when the server stops
        for (int i = 2; i <= 20; i++) {
            out = run("stop", "join Ann", "join Bob", "tp Bob 0 0 2", "look Ann Bob", "send Ann PlayerActionRequest Bob 1");
            assertEquals(i == 20, out.contains("advancement Ann: friendship:prank_20"), out);
        }
    }

    @Test
    void prankNeedsLevelOneAndNoFallAdvancementWithoutAPrank() {
        friends(1);
        String out = run("send Ann PlayerActionRequest Bob 1", "damage Bob 12 fall", "sneak Ann on", "send Ann PlayerActionRequest Bob 1");
        assertTrue(out.contains("key=message.friendship.prank_failed_level") && !out.contains("prank_fall_5"), out);
        assertTrue(out.contains("key=message.friendship.prank_failed_carry_level"), out);
    }

    @Test
    void carryAtLevelTwoThenDropAtLook() {
        friends(300);
        String out = run("sneak Ann on", "send Ann PlayerActionRequest Bob 1", "sneak Ann off");
        assertTrue(out.contains("carrying=true"), out);
        assertEquals(host.player("Ann"), host.player("Bob").method_5854());
        assertTrue(run("key Ann interact").contains("key=message.friendship.throw_failed_level"));
        out = run("use Ann Bob"); // a click while carrying drops Bob where Ann looks
        assertTrue(out.contains("carrying=false"), out);
        assertNull(host.player("Bob").method_5854());
        assertEquals(3.0, host.player("Bob").method_23321(), 1e-6); // 3 blocks out from the eyes
    }

    @Test
    void throwAtLevelThreeAndPlaceWithTheUseKey() {
        friends(700);
        run("sneak Ann on", "send Ann PlayerActionRequest Bob 1", "sneak Ann off", "key Ann interact");
        assertNull(host.player("Bob").method_5854());
        assertEquals(2.0, host.player("Bob").method_18798().field_1350, 1e-6); // thrown forward
        // carry again (the carry cooldown is per server run) and place with the use key
        run("stop", "join Ann", "join Bob", "tp Bob 0 0 2", "look Ann Bob", "sneak Ann on", "send Ann PlayerActionRequest Bob 1", "sneak Ann off");
        assertTrue(run("key Ann use").contains("carrying=false"));
        assertNull(host.player("Bob").method_5854());
        assertEquals(3.0, host.player("Bob").method_23321(), 1e-6);
    }
}
