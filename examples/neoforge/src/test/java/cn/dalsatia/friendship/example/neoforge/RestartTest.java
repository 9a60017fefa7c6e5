/*
 * Drives the shared host through scripted lines to check that friendship state survives a server
 * stop and rejoin, and that a damaged player file is left alone. The first test builds state (300
 * points, a headpat, a voice setting, the link skill off), stops the server, clears the local
 * client's settings map, rejoins both players and reads everything back from login payloads and
 * pair status replies. The second test truncates one player's JSON file while she is offline and
 * checks that neither her login nor an admin add writes over it.
 */
package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

/** What the server keeps survives a stop and a start on the same save folder. */
class RestartTest extends Script {
    @Test
    void friendsPointsSettingsSkillsAndTheDailyRuleSurviveARestart() {
        friends("Yara", "Yuri", 300);
        run("tp Yuri 0 0 1", "tick", "use Yara Yuri", "send Yara PlayerSettingsRequest setting_voice 2", "send Yara SkillToggleRequest link false");
        assertTrue(run("stop").contains("server stopped"));
        // Cleared so that the assertion below passes only if the login after the restart sends the
        // setting again.
        FriendshipNeoForgeClientState.playerSettings.clear();
        List<String> out = run("join Yara", "join Yuri", "tp Yuri 0 0 1", "tick");
        assertTrue(has(out, "SettingsItem[key=setting_voice, value=2]") && has(out, "SkillItem[code=link, on=false]"), out.toString());
        // Yara's client, the local one, got them at login
        assertEquals(2, FriendshipNeoForgeClientState.playerSettings.get("setting_voice"));
        // The 300 from the admin add plus 1 for the headpat given before the stop.
        assertEquals(301, total("Yara", "Yuri"));
        // the headpat was already counted today: the daily state was saved and read back
        out = run("use Yara Yuri");
        assertTrue(has(out, "PairStatusPayload[target=Yuri, level=2, levelName=screen.friendship.level_name.2, relationState=3, today=1"), out.toString());
        assertTrue(has(out, "event_headpat") && has(out, "memory.friendship.first_friend"));
        // Still 301, because the second headpat on the same day adds nothing.
        assertEquals(301, total("Yara", "Yuri"));
    }

    @Test
    void aDamagedPlayerFileIsNotReplacedAtLoginNorByTheAdminAdd() throws Exception {
        run("join Dora", "join Dan", "op Dan");
        Path file = HOST.server().getWorldPath(LevelResource.ROOT).resolve("friendship_data/" + HOST.player("Dora").getUUID() + ".json");
        run("leave Dora");
        // The file is written after Dora leaves, so the save made when she leaves does not replace
        // the damaged content.
        Files.writeString(file, "{\"points\": {");
        run("join Dora", "tick 20");
        List<String> out = run("cmd Dan friendship admin add Dora Dan 3");
        assertTrue(has(out, "Failed to load friendship data"), out.toString());
        assertEquals("{\"points\": {", Files.readString(file));
    }
}
