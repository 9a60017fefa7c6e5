/*
 * Runs server ticks on the shared host and checks the passive rules for players standing near each
 * other. These are a point every 25 seconds between friends, tutorial HUD lines that each player
 * turns on or off with setting_tutorial, companion milestones, a day-7 milestone, and a daily
 * recap with a three-day streak advancement. Some tests shorten intervals or caps through
 * withConfig, which appends properties, reloads the config and restores the file afterwards, so
 * those values hold only inside the lambda. Days move forward through nextDay, which sets the day
 * time one 24000-tick day ahead of day().
 */
package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** What the server tick does for players near each other, day after day. */
class TickRulesTest extends Script {
    @Test
    void friendsGrowAPointEveryTwentyFiveSecondsAndSeeTutorials() {
        friends("Gina", "Gus", 5);
        List<String> out = run("client Gina", "send Gina PlayerSettingsRequest setting_tutorial 0", "tick 500");
        // 500 ticks is 25 seconds together, which earns one passive point: the 5 points become 6,
        // and today reads 1.
        assertTrue(has(out, "payload Gina NeoForgePairStatusPayload[target=Gus, level=0, levelName=screen.friendship.level_name.0, relationState=3, today=1"), out.toString());
        assertTrue(has(out, "total=6"));
        assertTrue(has(out, "payload Gus NeoForgeHudMessagePayload[key=tutorial.friendship.headpat, tone=7"));
        // Gina's client draws tutorial lines (tone 7) until she turns them off
        assertTrue(hudLines().contains("✿ Use an empty hand on a friend to headpat"), hudLines().toString());
        // Gus opts out, so from here only Gina keeps receiving tutorial payloads.
        run("send Gus PlayerSettingsRequest setting_tutorial 1");
        out = run("tick 20");
        assertTrue(has(out, "payload Gina NeoForgeHudMessagePayload[key=tutorial.friendship.headpat, tone=7"));
        assertEquals(0, count(out, "payload Gus NeoForgeHudMessagePayload[key=tutorial."));
        run("send Gina PlayerSettingsRequest setting_tutorial 1", "tick 20");
        // Once Gina turns tutorials off as well, no drawn HUD line starts with the tutorial mark.
        assertTrue(hudLines().stream().noneMatch(s -> s.startsWith("✿")), hudLines().toString());
    }

    /** The lines the local client's HUD draws now. */
    private static List<String> hudLines() {
        return Minecraft.getInstance().renderGui().texts().stream().map(t -> t.text()).toList();
    }

    @Test
    void playersNearEachOtherGetACompanionLineAtEachMilestone() throws Exception {
        // The two players are placed next to each other far from the other tests' players and are
        // never made friends, so any milestone here comes from being near each other alone.
        run("join Coma", "join Comb", "tp Coma 5000 0 0", "tp Comb 5001 0 0");
        // one passive check per tick: a minute together is 60 ticks
        withConfig("companionMilestoneMinutes=1,3\npassiveCheckIntervalTicks=1", () -> {
            List<String> out = run("tick 60");
            // The one-minute milestone sends exactly one chat line to each player, and the 20
            // ticks after it send none.
            assertEquals(1, count(out, "chat Coma message.friendship."), out.toString());
            assertEquals(1, count(out, "chat Comb message.friendship."));
            assertTrue(has(out, "payload Coma NeoForgePairEventsPayload[target=Comb") && has(out, "memory.friendship.milestone"));
            assertEquals(0, count(run("tick 20"), "chat Coma message.friendship."));
        });
    }

    @Test
    void friendsLevelUpFromAPassivePointAndStillReachTheirMilestone() throws Exception {
        // 45 points is one below level 1, so the passive point at tick 25 brings a level-up
        // broadcast.
        friends("Fay", "Fox", 45);
        // one passive check per tick: a point every 25 ticks, the first milestone at 60
        withConfig("companionMilestoneMinutes=1,3\npassiveCheckIntervalTicks=1", () -> {
            List<String> out = run("tick 25");
            assertTrue(has(out, "chat Fox message.friendship.level_up_broadcast("), out.toString());
            // 25 + 35 = 60 ticks: the one-minute milestone still arrives even though the level
            // changed in between.
            out = run("tick 35");
            assertTrue(has(out, "payload Fay NeoForgePairEventsPayload[target=Fox") && has(out, "memory.friendship.milestone"), out.toString());
        });
    }

    @Test
    void friendsHearOfTheirFirstWeekOnDaySeven() {
        friends("Tia", "Tom", 5);
        // The first tick starts the pair's count. After six day advances the pair is on its
        // seventh day, which the milestone announces.
        run("tick 20");
        for (int i = 0; i < 6; i++) nextDay();
        List<String> out = run("tick 20");
        assertTrue(has(out, "chat Tia message.friendship.time_milestone_7_named(Tom, 7)"), out.toString());
        assertTrue(has(out, hud("Tom", "time_milestone_hud", "tone=6, durationTicks=100, args=[Tia, 7]")));
        assertTrue(has(out, "memory.friendship.time_milestone_day:7"));
        // The milestone is not repeated on later ticks of the same day.
        assertEquals(0, count(run("tick 20"), "chat Tia message.friendship.time_milestone"));
    }

    @Test
    void aPairThatFilledItsCapGetsTheRecapNextDayAndAStreakAfterThree() throws Exception {
        friends("Ria", "Rob", 5);
        // A cap of 1 lets the single renew spark sent each day fill the pair's daily cap.
        withConfig("dailyCapPerPair=1", () -> {
            run("tick 20");
            for (int day = 1; day <= 3; day++) {
                run("send Ria RenewSparkRequest Rob");
                nextDay();
                List<String> out = run("tick 20");
                assertTrue(has(out, hud("Ria", "daily_recap_hud", "tone=6, durationTicks=100, args=[Rob]")), out.toString());
                assertTrue(has(out, hud("Rob", "daily_recap_hud", "tone=6, durationTicks=100, args=[Ria]")));
                // The streak advancement fires only with the third consecutive recap.
                assertEquals(day == 3 ? 1 : 0, count(out, "advancement Ria friendship:streak_3"));
            }
            nextDay();
            // No spark is sent on this day, so the cap stays unfilled and the next recap does not
            // come.
            assertEquals(0, count(run("tick 20"), "daily_recap_hud, tone=6, durationTicks=100, args=[Rob]"));
        });
    }
}
