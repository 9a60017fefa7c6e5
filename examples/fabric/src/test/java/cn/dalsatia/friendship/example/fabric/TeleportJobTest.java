package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 7: teleport cast, interrupts per setting_interrupt, arrival, cooldown, refusals. */
class TeleportJobTest {
    private final Host host;

    TeleportJobTest() throws Exception {
        host = new Host(Files.createTempDirectory("teleport"));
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

    private void friends(String a, String b, int points) {
        run("join " + a, "join " + b, "op " + a, "cmd " + a + " friendship admin add " + a + " " + b + " " + points,
                "send " + a + " FriendRelationRequest " + b + " 0", "send " + b + " FriendRelationRequest " + a + " 0", "tp " + b + " 50 0 0");
    }

    @Test
    void castArrivalAndCooldown() {
        friends("Ann", "Bob", 300);
        assertTrue(run("key Ann interact shift").contains("key=message.friendship.teleport_cast"));
        run("tick 59");
        assertEquals(0.0, host.player("Ann").method_23317());
        String out = run("tick");
        assertEquals(50.0, host.player("Ann").method_23317());
        assertTrue(out.contains("key=message.friendship.teleport_done") && out.contains("payload Bob: HudMessagePayload[key=message.friendship.teleport_arrived")
                && out.contains("TeleportStartedPayload[seconds=300]"), out);
        assertTrue(run("send Ann TeleportRequest Bob").contains("key=message.friendship.teleport_failed_cooldown"));
    }

    /** Setting 0 (default): sneaking interrupts; 1: moving a block does; 2: nothing does. */
    @Test
    void interruptPerSetting() {
        friends("Ann", "Bob", 300);
        assertTrue(run("send Ann TeleportRequest \"\"", "tick 5", "tp Ann 3 0 0", "tick", "sneak Ann on", "tick").contains("key=message.friendship.teleport_interrupted"));
        run("sneak Ann off", "send Ann PlayerSettingsRequest setting_interrupt 1", "send Ann TeleportRequest \"\"", "tick 5", "sneak Ann on", "tick");
        assertTrue(run("sneak Ann off", "tp Ann 0 0 0", "tick").contains("key=message.friendship.teleport_interrupted"));
        run("send Ann PlayerSettingsRequest setting_interrupt 2", "send Ann TeleportRequest \"\"", "sneak Ann on", "tp Ann 9 0 9");
        assertFalse(run("tick 60").contains("teleport_interrupted"));
        assertEquals(50.0, host.player("Ann").method_23317());
    }

    @Test
    void refusals() {
        friends("Ann", "Bob", 46); // level 1: too low to teleport
        run("join Cid");
        String out = run("send Ann TeleportRequest \"\"", "send Ann TeleportRequest Nobody", "send Ann TeleportRequest Bob", "send Ann TeleportRequest Cid");
        assertEquals(2, out.split("teleport_failed_no_target").length - 1, out);
        assertEquals(2, out.split("teleport_failed_level").length - 1, out);
        run("cmd Ann friendship admin add Ann Bob 254", "send Ann TeleportRequest Bob");
        assertTrue(run("send Ann TeleportRequest Bob").contains("key=message.friendship.teleport_failed_casting"));
        run("tick 60", "stop", "join Ann", "join Bob", "send Ann SkillToggleRequest teleport off");
        assertTrue(run("send Ann TeleportRequest Bob").contains("key=message.friendship.teleport_failed_skill"));
    }
}
