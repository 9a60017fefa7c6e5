package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The teleport to a level-2 friend: cast, interruption, arrival, cooldown, refusals. */
class TeleportTest extends Script {
    @Test
    void shiftInteractCastsThreeSecondsThenArrivesAndCoolsDown() {
        friends("Tara7", "Tony7", 300);
        List<String> out = run("tp Tony7 20 0 20", "client Tara7", "key Tara7 interact shift");
        assertTrue(has(out, hud("Tara7", "teleport_cast", "tone=4, durationTicks=14, args=[----------]")), out.toString());
        // After 59 ticks the cast animation is playing but the teleport has not happened. The next
        // tick, the 60th, finishes it: three seconds at 20 ticks per second.
        out = run("tick 59");
        assertTrue(has(out, "animation.friendship_tp,") && !has(out, "teleport_done"));
        out = run("tick");
        assertTrue(has(out, hud("Tara7", "teleport_done", "tone=4, durationTicks=100, args=[Tony7]")), out.toString());
        assertTrue(has(out, hud("Tony7", "teleport_arrived", "tone=4, durationTicks=100, args=[Tara7]")));
        assertTrue(has(out, "payload Tara7 NeoForgeTeleportStartedPayload[seconds=300]") && has(out, "animation.friendship_tp2"));
        // Tara7 now stands at Tony7's x of 20.
        assertEquals(20.0, HOST.player("Tara7").getX());
        assertTrue(has(run("send Tara7 TeleportRequest Tony7"), hud("Tara7", "teleport_failed_cooldown", "tone=2")));
        // The cooldown survives a relog: login sends the remaining seconds again, whatever the
        // count is by then.
        assertTrue(has(run("leave Tara7", "join Tara7"), "payload Tara7 NeoForgeTeleportStartedPayload[seconds="));
    }

    @Test
    void sneakOrMovementInterruptsAsTheSettingSays() {
        friends("Ivy7", "Ian7", 300);
        run("tp Ian7 20 0 0", "send Ivy7 TeleportRequest Ian7", "tick 5");
        // Five ticks into the cast, a fresh sneak press interrupts it under the default interrupt
        // setting.
        assertTrue(has(run("sneak Ivy7 on", "tick"), hud("Ivy7", "teleport_interrupted", "")));
        // a sneak held from the start is let go once; only a fresh press interrupts
        run("send Ivy7 TeleportRequest Ian7", "tick 5");
        assertFalse(has(run("sneak Ivy7 off", "tick"), "teleport_interrupted"));
        assertTrue(has(run("sneak Ivy7 on", "tick"), hud("Ivy7", "teleport_interrupted", "")));
        // With setting_interrupt 1, sneaking no longer interrupts the cast, but moving still does,
        // as the move to 0 0 1 below shows.
        run("sneak Ivy7 off", "send Ivy7 PlayerSettingsRequest setting_interrupt 1", "send Ivy7 TeleportRequest Ian7");
        assertFalse(has(run("sneak Ivy7 on", "tick 2", "sneak Ivy7 off"), "teleport_interrupted"));
        assertTrue(has(run("tp Ivy7 0 0 1", "tick"), hud("Ivy7", "teleport_interrupted", "")));
        // With setting_interrupt 2, neither holding sneak nor a move to 3 0 3 stops the cast, and
        // it completes within 60 ticks.
        run("send Ivy7 PlayerSettingsRequest setting_interrupt 2", "send Ivy7 TeleportRequest Ian7", "sneak Ivy7 on", "tp Ivy7 3 0 3");
        assertTrue(has(run("tick 60"), hud("Ivy7", "teleport_done", "")));
    }

    @Test
    void refusedWithoutALevelTwoFriendWithTheSkillOffOrWhileCasting() {
        // At 299 points the pair is one point short of level 2, so Rob7 is not a valid target. The
        // admin add of 1 below brings the pair to 300.
        friends("Rae7", "Rob7", 299);
        assertTrue(has(run("send Rae7 TeleportRequest Rob7"), hud("Rae7", "teleport_failed_no_target", "")));
        // An empty target name gets the same no-target refusal.
        assertTrue(has(run("send Rae7 TeleportRequest \"\""), hud("Rae7", "teleport_failed_no_target", "")));
        run("cmd console friendship admin add Rae7 Rob7 1", "send Rae7 SkillToggleRequest teleport false");
        assertTrue(has(run("send Rae7 TeleportRequest Rob7"), hud("Rae7", "teleport_failed_skill", "")));
        run("send Rae7 SkillToggleRequest teleport true", "send Rae7 TeleportRequest Rob7");
        // A second request while the first cast is still running is refused.
        assertTrue(has(run("send Rae7 TeleportRequest Rob7"), hud("Rae7", "teleport_failed_casting", "")));
        // the skill switched off mid-cast drops the cast without a teleport
        assertFalse(has(run("send Rae7 SkillToggleRequest teleport false", "tick 60"), "teleport_done"));
    }
}
