/*
 * Covers the renew-spark request and voice group actions. A renew adds one point and notifies both
 * sides, once a day in each direction, even for an offline friend. A per-pair daily cap can stop
 * it, and with renewAllSparksOnClick it renews every friend at once. Voice actions depend on the
 * target's voice setting and on existing groups.
 */
package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Renew spark (once per day per direction, daily cap, offline friend) and voice group actions. */
class RenewSparkVoiceTest extends Script {
    @Test
    void renewOncePerDayPerDirectionAlsoForAnOfflineFriend() {
        friends("Rena", "Remo", 5);
        List<String> out = run("send Rena RenewSparkRequest Remo");
        assertTrue(has(out, hud("Rena", "renew_spark_self", "tone=6, durationTicks=100, args=[Remo]")), out.toString());
        assertTrue(has(out, hud("Remo", "renew_spark_target", "tone=6, durationTicks=100, args=[Rena]")));
        // Remo's status shows the pair as friends, state 3, with total 6, one above the starting
        // 5.
        assertTrue(has(out, "payload Remo NeoForgePairStatusPayload[target=Rena, level=0, levelName=screen.friendship.level_name.0, relationState=3, today=1"));
        assertTrue(has(out, "total=6"));
        // A second renew the same day in the same direction gets the cap message, while the
        // reverse direction still works.
        assertTrue(has(run("send Rena RenewSparkRequest Remo"), hud("Rena", "renew_spark_failed_cap", "")));
        assertTrue(has(run("send Remo RenewSparkRequest Rena"), hud("Remo", "renew_spark_self", "tone=6, durationTicks=100, args=[Rena]")));

        run("leave Remo");
        nextDay();
        // Next day the offline Remo is renewed too: 5 + 1 + 1 + 1 gives total 8 in Rena's player
        // data.
        out = run("send Rena RenewSparkRequest Remo", "send Rena PlayerDataRequest");
        assertTrue(has(out, hud("Rena", "renew_spark_self", "tone=6, durationTicks=100, args=[Remo]")), out.toString());
        assertTrue(has(out, "PartnerItem[name=Remo") && has(out, "online=false") && has(out, "total=8"), out.toString());
        // nobody by that name, and a player who is no friend
        assertTrue(has(run("send Rena RenewSparkRequest Nobody"), hud("Rena", "action_failed", "")));
        run("join Rick", "cmd console friendship admin add Rena Rick 5");
        // Rick has points with Rena but no friend relation, so the renew fails just like one for
        // an unknown name.
        assertTrue(has(run("send Rena RenewSparkRequest Rick"), hud("Rena", "action_failed", "")));
    }

    @Test
    void renewStopsAtTheDailyCapOfThePair() throws Exception {
        friends("Capa", "Capo", 5);
        withConfig("dailyCapPerPair=1", () -> {
            assertTrue(has(run("send Capa RenewSparkRequest Capo"), hud("Capa", "renew_spark_self", "")));
            List<String> out = run("send Capo RenewSparkRequest Capa");
            // With a cap of one per pair, Capa's renew uses up the day for both directions, so
            // Capo is refused and no status is sent.
            assertTrue(has(out, hud("Capo", "renew_spark_failed_cap", "")), out.toString());
            assertEquals(0, count(out, "PairStatusPayload"));
        });
    }

    @Test
    void renewAllRenewsEveryFriendOnceADay() throws Exception {
        friends("Alla", "Allb", 5);
        friends("Alla", "Allc", 5);
        run("leave Allc");
        withConfig("renewAllSparksOnClick=true", () -> {
            // An empty target renews all friends; the count of 2 includes the offline Allc.
            List<String> out = run("send Alla RenewSparkRequest \"\"");
            assertTrue(has(out, hud("Alla", "renew_spark_all_success", "tone=6, durationTicks=100, args=[2]")), out.toString());
            assertTrue(has(out, hud("Allb", "renew_spark_target", "tone=6, durationTicks=100, args=[Alla]")));
            // After renew-all, a single renew the same day gets the all-done message.
            assertTrue(has(run("send Alla RenewSparkRequest Allb"), hud("Alla", "renew_spark_all_done", "")));
        });
    }

    @Test
    void voiceGroupsFollowEachPlayersSetting() {
        friends("Vic", "Val", 5);
        run("join Vex");
        // Val only joins groups (setting 1, the default): Vic cannot pull Val into a new group
        assertTrue(has(run("send Vic VoiceGroupActionPayload Val"), hud("Vic", "voice_target_only_join", "")));
        run("send Val PlayerSettingsRequest setting_voice 0");
        List<String> out = run("send Vic VoiceGroupActionPayload Val");
        // With setting 0, Vic's action creates a new group and invites Val, and both get a status
        // saying they are in a group.
        assertTrue(has(out, hud("Vic", "voice_created_empty", "")) && has(out, hud("Val", "voice_invited_new", "tone=9, durationTicks=100, args=[Vic]")), out.toString());
        assertTrue(has(out, "payload Vic NeoForgeVoiceGroupStatusPayload[inGroup=true]") && has(out, "payload Val NeoForgeVoiceGroupStatusPayload[inGroup=true]"));
        // Vex joins Vic's group: the group hears of it
        out = run("send Vex VoiceGroupActionPayload Vic");
        assertTrue(has(out, hud("Vex", "voice_joined_target", "tone=9, durationTicks=100, args=[Vic]")), out.toString());
        assertTrue(has(out, hud("Val", "voice_player_joined_group", "tone=0, durationTicks=100, args=[Vex]")));
        assertTrue(has(out, hud("Vic", "voice_player_joined_group", "tone=0, durationTicks=100, args=[Vex]")));
        // Vex and Val are both in a group already, so this action is refused.
        assertTrue(has(run("send Vex VoiceGroupActionPayload Val"), hud("Vex", "voice_both_have_group", "")));
        run("send Val PlayerSettingsRequest setting_voice 2");
        // Setting 2 turns voice actions toward Val off; an offline or unknown name gets the
        // offline message.
        assertTrue(has(run("send Vex VoiceGroupActionPayload Val"), hud("Vex", "voice_target_disabled", "")));
        assertTrue(has(run("send Vex VoiceGroupActionPayload Nobody"), hud("Vex", "voice_target_offline", "")));
    }
}
