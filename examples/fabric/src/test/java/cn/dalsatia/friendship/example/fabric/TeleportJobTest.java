package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Teleport cast, interrupts per setting_interrupt, arrival, cooldown, refusals. */
class TeleportJobTest extends HostScript {
    @Test
    void castArrivalAndCooldown() {
        friends("Val", "Vic", 300);
        run("tp Vic 50 0 0");
        assertTrue(run("key Val interact shift").contains("key=message.friendship.teleport_cast"));
        run("tick 59");
        assertEquals(0.0, host.player("Val").method_23317());
        String out = run("tick");
        assertEquals(50.0, host.player("Val").method_23317());
        assertTrue(out.contains("key=message.friendship.teleport_done") && out.contains("payload Vic: HudMessagePayload[key=message.friendship.teleport_arrived")
                && out.contains("TeleportStartedPayload[seconds=300]"), out);
        assertTrue(run("send Val TeleportRequest Vic").contains("key=message.friendship.teleport_failed_cooldown"));
    }

    /** Setting 0 (default): sneaking interrupts; 1: moving a block does; 2: nothing does. */
    @Test
    void interruptPerSetting() {
        friends("Val", "Vic", 300);
        run("tp Vic 50 0 0");
        assertTrue(run("send Val TeleportRequest \"\"", "tick 5", "tp Val 3 0 0", "tick", "sneak Val on", "tick").contains("key=message.friendship.teleport_interrupted"));
        run("sneak Val off", "send Val PlayerSettingsRequest setting_interrupt 1", "send Val TeleportRequest \"\"", "tick 5", "sneak Val on", "tick");
        assertTrue(run("sneak Val off", "tp Val 0 0 0", "tick").contains("key=message.friendship.teleport_interrupted"));
        run("send Val PlayerSettingsRequest setting_interrupt 2", "send Val TeleportRequest \"\"", "sneak Val on", "tp Val 9 0 9");
        assertFalse(run("tick 60").contains("teleport_interrupted"));
        assertEquals(50.0, host.player("Val").method_23317());
    }

    @Test
    void refusals() {
        friends("Val", "Vic", 46); // level 1: too low to teleport
        run("tp Vic 50 0 0");
        run("join Vin");
        String out = run("send Val TeleportRequest \"\"", "send Val TeleportRequest Nobody", "send Val TeleportRequest Vic", "send Val TeleportRequest Vin");
        assertEquals(2, count(out, "teleport_failed_no_target"), out);
        assertEquals(2, count(out, "teleport_failed_level"), out);
        run("cmd Val friendship admin add Val Vic 254", "send Val TeleportRequest Vic");
        assertTrue(run("send Val TeleportRequest Vic").contains("key=message.friendship.teleport_failed_casting"));
        run("tick 60", "stop", "join Val", "join Vic", "send Val SkillToggleRequest teleport off");
        assertTrue(run("send Val TeleportRequest Vic").contains("key=message.friendship.teleport_failed_skill"));
    }
}
