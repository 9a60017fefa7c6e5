package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.FriendshipClient;
import org.junit.jupiter.api.Test;

/** What the mod keeps (server files, the client's cache of this save) survives a restart on the same save folder. */
class RestartJobTest extends HostScript {
    @Test
    void dataSurvivesARestart() {
        run("join Ola", "join Oto", "join Oda", "tp Oto 0 0 2");
        friends("Ola", "Oto", 300);
        run("cmd Ola friendship admin add Ola Oda 4000", "place Ola 5 0 0", // level 6: a memorial, placed
                "day 1", "use Ola Oto", "send Ola SkillToggleRequest nodamage false", "send Ola PlayerSettingsRequest setting_interrupt 2");
        String before = run("send Ola PairStatusRequest Oto");
        assertTrue(before.contains("relationState=3") && before.contains("total=301"), before);
        String saved = run("stop");
        assertTrue(saved.contains("file: save/friendship_data/daily_state.json"), saved);

        FriendshipClient.STATUS_CACHE.clear();
        run("join Ola", "join Oto", "send Ola PlayerDataRequest"); // the client reloads this save's cache (data.json)
        assertEquals(301, FriendshipClient.STATUS_CACHE.get("Oto").total);
        run("tp Oto 0 0 2", "tick", "use Ola Oto"); // today's headpat was given
        String after = run("send Ola PairStatusRequest Oto", "send Ola PairEventsRequest Oto", "send Ola PlayerDataRequest");
        assertTrue(after.contains("relationState=3, today=1, cap=45") && after.contains("total=301"), after);
        assertTrue(after.contains("EventItem[day=1, key=screen.friendship.event_headpat") && after.contains("memory.friendship.first_friend"), after);
        assertTrue(after.contains("SkillItem[code=nodamage, on=false]") && after.contains("SettingsItem[key=setting_interrupt, value=2]"), after);
        String memorial = run("useblock Oto 5 0 0"); // the inscription names Ola and Oda, in either order
        assertTrue(memorial.contains("{message.friendship.memorial.desc(") && memorial.contains("Oda"), memorial);
    }
}
