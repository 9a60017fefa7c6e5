package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.FriendshipClient;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** Job 16: what the mod keeps (server files, the client's cache of this save) survives a restart on the same save folder. */
class RestartJobTest {
    private Host h;

    private String run(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) h.run(l).forEach(o -> sb.append(o).append('\n'));
        return sb.toString();
    }

    @Test
    void dataSurvivesARestart() throws Exception {
        h = new Host(Files.createTempDirectory("restart-job"));
        run("join Alice", "join Bob", "join Carol", "tp Bob 0 0 2", "op Alice", "cmd Alice friendship admin add Alice Bob 300",
                "cmd Alice friendship admin add Alice Carol 4000", "place Alice 5 0 0", // level 6: a memorial, placed
                "send Alice FriendRelationRequest Bob 0", "send Bob FriendRelationRequest Alice 0", "day 1",
                "sneak Alice on", "use Alice Bob", "send Alice SkillToggleRequest nodamage false",
                "send Alice PlayerSettingsRequest setting_interrupt 2");
        String before = run("send Alice PairStatusRequest Bob");
        assertTrue(before.contains("relationState=3") && before.contains("total=301"), before);
        String saved = run("stop");
        assertTrue(saved.contains("file: save/friendship_data/daily_state.json"), saved);

        FriendshipClient.STATUS_CACHE.clear();
        run("join Alice", "join Bob", "send Alice PlayerDataRequest"); // the client reloads this save's cache (data.json)
        assertEquals(301, FriendshipClient.STATUS_CACHE.get("Bob").total);
        run("tp Bob 0 0 2", "tick", "sneak Alice on", "use Alice Bob"); // today's headpat was given
        String after = run("send Alice PairStatusRequest Bob", "send Alice PairEventsRequest Bob", "send Alice PlayerDataRequest");
        assertTrue(after.contains("relationState=3, today=1, cap=45") && after.contains("total=301"), after);
        assertTrue(after.contains("EventItem[day=1, key=screen.friendship.event_headpat") && after.contains("memory.friendship.first_friend"), after);
        assertTrue(after.contains("SkillItem[code=nodamage, on=false]") && after.contains("SettingsItem[key=setting_interrupt, value=2]"), after);
        String memorial = run("useblock Bob 5 0 0"); // the inscription names Alice and Carol, in either order
        assertTrue(memorial.contains("{message.friendship.memorial.desc(") && memorial.contains("Carol"), memorial);
        run("stop");
    }
}
