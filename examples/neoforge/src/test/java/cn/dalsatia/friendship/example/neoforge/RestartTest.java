package cn.dalsatia.friendship.example.neoforge;

import static cn.dalsatia.friendship.example.neoforge.FriendPairs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 16: what the server keeps survives a stop and a start on the same save folder. */
class RestartTest {
    @Test
    void friendsPointsSettingsSkillsAndTheDailyRuleSurviveARestart() {
        friends("Yara", "Yuri", 300);
        run("tp Yuri 0 0 1", "tick", "use Yara Yuri", "send Yara PlayerSettingsRequest setting_voice 2", "send Yara SkillToggleRequest link false");
        assertTrue(run("stop").contains("server stopped"));
        List<String> out = run("join Yara", "join Yuri", "tp Yuri 0 0 1", "tick");
        assertTrue(has(out, "SettingsItem[key=setting_voice, value=2]") && has(out, "SkillItem[code=link, on=false]"), out.toString());
        assertEquals(301, total("Yara", "Yuri"));
        // the headpat was already counted today: the daily state was saved and read back
        out = run("use Yara Yuri");
        assertTrue(has(out, "PairStatusPayload[target=Yuri, level=2, levelName=screen.friendship.level_name.2, relationState=3, today=1"), out.toString());
        assertTrue(has(out, "event_headpat") && has(out, "memory.friendship.first_friend"));
        assertEquals(301, total("Yara", "Yuri"));
        leave("Yara", "Yuri");
    }
}
