package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.core.FriendshipManager;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** What the server tick does on its own: passive growth, companion and reunion lines, milestones, recap, streak, tutorials. */
class TickRulesJobTest extends HostScript {
    @Test
    void friendsNearbyGrowAndOthersNearbyGetCompanionLines() {
        friends("Tia", "Tom", 1);
        run("join Ted", "tp Ted 3 0 0", "tick 500");
        assertTrue(run("send Tia PairStatusRequest Tom").contains("total=2"));
        assertTrue(run("send Tia PairStatusRequest Ted").contains("total=0"));
        // ten minutes together (the first companion milestone) for the pairs that are not friends
        String out = run("tick 11500");
        assertTrue(out.matches("(?s).*chat Ted: [^\n]*\\{message\\.friendship\\.(companion|milestone)[^\n]*.*"), out);
    }

    @Test
    void friendsLevelUpFromAPassivePointAndStillReachTheirMilestone() {
        friends("Tia", "Tom", 45);
        // the admin points filled day 0's cap
        String out = run("day 1", "tick 500");
        assertTrue(out.contains("chat Tom: ") && out.contains("{message.friendship.level_up_broadcast("), out);
        out = run("tick 11500");
        assertTrue(out.matches("(?s).*chat Tia: [^\n]*\\{message\\.friendship\\.(companion|milestone)[^\n]*.*"), out);
    }

    @Test
    @SuppressWarnings("unchecked")
    void reunionAfterTenMinutesApart() throws Exception {
        run("join Tia", "join Tom", "tick 20", "tp Tom 100 0 0", "tick 20");
        // ten minutes pass: the wall-clock separation stamp is moved back
        Field f = FriendshipManager.class.getDeclaredField("LAST_SEPARATED_TS");
        f.setAccessible(true);
        ((Map<?, Long>) f.get(null)).replaceAll((k, t) -> t - 11 * 60_000L);
        String out = run("tp Tom 2 0 0", "tick 20");
        assertTrue(out.contains("chat Tia: ") && out.contains("{message.friendship.companion.reunion."), out);
    }

    @Test
    void timeMilestoneDailyRecapAndStreak() {
        friends("Tia", "Tom", 1);
        String out = run("day 7", "tick 20");
        assertTrue(out.contains("chat Tia: One week of friendship! {message.friendship.time_milestone_7}"), out);
        assertTrue(out.contains("chat Tom: One week of friendship!"), out);
        for (int d = 7; d < 10; d++) {
            out = run("cmd Tia friendship admin add Tia Tom 45", "day " + (d + 1), "tick");
            assertTrue(out.contains("payload Tom: HudMessagePayload[key=message.friendship.daily_recap_hud, tone=6, durationTicks=100, args=[Tia]]"), out);
            assertTrue(out.contains("advancement Tia: friendship:streak_3") == (d == 9), out);
        }
        // a day below the cap is not recapped
        assertFalse(run("day 11", "tick").contains("daily_recap_hud"));
        // met on day 0: day 30 brings the 30-day milestone, and the count still runs from day 0
        assertTrue(run("day 30", "tick 20").contains("chat Tia: One month of friendship! {message.friendship.time_milestone_30}"));
        assertEquals(2, count(run("send Tia PairStatusRequest Tom", "send Tia PairStatusRequest Tom"), "daysSince=31]"));
    }

    @Test
    void tutorialHintsInTheirOwnTone() {
        String out = run("join Tia", "hold Tia poppy", "tick 40");
        assertTrue(out.contains("payload Tia: HudMessagePayload[key=tutorial.friendship.give_flower, tone=7, durationTicks=100"), out);
        assertTrue(out.contains("key=tutorial.friendship.give_flower_hint, tone=7") && out.contains("hud: ") && out.contains("Give a flower to a player"), out);
        // giving the flower completes it: the hint is cleared, and the next one shows
        out = run("join Tom", "use Tia Tom");
        assertTrue(out.contains("HudMessagePayload[key=tutorial.friendship.give_flower, tone=7, durationTicks=-1"), out);
        out = run("tick 40");
        assertTrue(out.contains("key=tutorial.friendship.open_ui, tone=7") && !out.contains("give_flower"), out);
    }
}
