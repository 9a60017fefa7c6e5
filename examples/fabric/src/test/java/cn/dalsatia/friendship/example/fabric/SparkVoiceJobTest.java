package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Renewing the spark (once per day per direction, daily cap, offline partner) and voice group actions. */
class SparkVoiceJobTest extends HostScript {
    @Test
    void sparkOncePerDayPerDirectionWithinTheCap() {
        run("join Amy", "join Ben", "op Amy", "cmd Amy friendship admin add Amy Ben 5");
        String out = run("send Amy PlayerActionRequest Ben 3");
        assertTrue(out.contains("payload Amy: HudMessagePayload[key=message.friendship.renew_spark_self, tone=6") && out.contains("args=[Ben]"), out);
        assertTrue(out.contains("payload Ben: HudMessagePayload[key=message.friendship.renew_spark_target, tone=6") && out.contains("args=[Amy]"), out);
        assertTrue(run("send Amy PlayerActionRequest Ben 3").contains("renew_spark_failed_cap"));
        assertTrue(run("send Ben PlayerActionRequest Amy 3").contains("payload Ben: HudMessagePayload[key=message.friendship.renew_spark_self"));
        // a new day: the daily cap is already reached by the admin grant
        assertTrue(run("day 1", "cmd Amy friendship admin add Amy Ben 45", "send Amy PlayerActionRequest Ben 3").contains("renew_spark_failed_cap"));
        // the next day, with B offline: renewed by name, nothing reaches B
        out = run("day 2", "leave Ben", "send Amy PlayerActionRequest Ben 3");
        assertTrue(out.contains("renew_spark_self") && !out.contains("payload Ben"), out);
        assertFalse(run("send Amy PlayerActionRequest Nobody 3").contains("payload"));
        assertTrue(run("send Amy PairStatusRequest Ben").contains("total=53"));
    }

    @Test
    void voiceGroupActions() {
        assertTrue(run("join Amy", "join Ben", "send Amy VoiceGroupActionPayload Ben").contains("voicechat_needed"));
        stop();
        host = fresh();
        run("mod voicechat", "join Amy", "join Ben", "join Cal", "join Dee");
        // B keeps the default voice setting 1: A may only join a group B is in
        assertTrue(run("send Amy VoiceGroupActionPayload Ben").contains("voice_target_only_join"));
        String out = run("send Ben PlayerSettingsRequest setting_voice 0", "send Amy VoiceGroupActionPayload Ben");
        assertTrue(out.contains("key=message.friendship.voice_created_empty") && out.contains("key=message.friendship.voice_invited_new"), out);
        assertTrue(out.contains("payload Amy: VoiceGroupStatusPayload[inGroup=true]") && out.contains("payload Ben: VoiceGroupStatusPayload[inGroup=true]"), out);
        out = run("send Cal VoiceGroupActionPayload Ben");
        assertTrue(out.contains("payload Cal: HudMessagePayload[key=message.friendship.voice_joined_target"), out);
        assertTrue(out.contains("payload Amy: HudMessagePayload[key=message.friendship.voice_player_joined_group") && out.contains("args=[Cal]"), out);
        assertTrue(run("send Cal VoiceGroupActionPayload Amy").contains("voice_both_have_group"));
        out = run("send Dee PlayerSettingsRequest setting_voice 0", "send Amy VoiceGroupActionPayload Dee");
        assertTrue(out.contains("payload Amy: HudMessagePayload[key=message.friendship.voice_invited,") && out.contains("payload Dee: VoiceGroupStatusPayload[inGroup=true]"), out);
        assertTrue(run("send Cal PlayerSettingsRequest setting_voice 2", "send Cal VoiceGroupActionPayload Amy").contains("voice_self_disabled"));
        assertTrue(run("send Amy VoiceGroupActionPayload Cal").contains("voice_target_disabled"));
        assertTrue(run("send Amy VoiceGroupActionPayload Nobody").contains("voice_target_offline"));
    }
}
