package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1282;
import net.minecraft.class_8111;
import org.junit.jupiter.api.Test;

/** A friend at level 4 nearby revives a dying player; friends do not hurt each other; other deaths go through. */
class ReviveJobTest extends HostScript {
    /** A fresh server with Rae and Rob at these points, friends or not; Rae is op. */
    private void pair(int points, boolean friends) {
        stop();
        host = fresh();
        if (friends) friends("Rae", "Rob", points);
        else run("join Rae", "join Rob", "op Rae", "cmd Rae friendship admin add Rae Rob " + points);
    }

    @Test
    void friendAtLevelFourRevivesOnceThenTheCooldownLetsDeathThrough() {
        pair(1400, true);
        String out = run("tp Rae 5 0 0", "damage Rob 30");
        assertTrue(out.contains("ok damage applied, Rob health 1.0"), out);
        assertTrue(out.contains("chat Rob: Your friend brought you back! {message.friendship.revived}"), out);
        assertTrue(out.contains("payload Rob: ReviveStartedPayload[seconds=1800]"), out);
        assertEquals(5.0, host.player("Rob").method_23317());
        assertTrue(run("send Rob PairStatusRequest Rae").contains("reviveRecent=true"));
        assertTrue(run("damage Rob 30").contains("Rob health 0.0"));
    }

    @Test
    void lowHealthIsCaughtOnTheTickAndTheGatesHold() {
        pair(1400, true);
        assertTrue(run("tick", "damage Rob 18.5", "tick").contains("chat Rob: Your friend brought you back!"));
        pair(1399, true);
        assertTrue(run("damage Rob 30").contains("Rob health 0.0"));
        pair(1400, false);
        assertTrue(run("damage Rob 30").contains("Rob health 0.0"));
        pair(1400, true);
        assertTrue(run("send Rob SkillToggleRequest revive false", "damage Rob 30").contains("Rob health 0.0"));
        // the void is never revived, neither at death nor on the tick after
        pair(1400, true);
        run("tick");
        host.player("Rob").damage(new class_1282(class_8111.key("out_of_world"), null), 30F);
        run("tick");
        assertEquals(0.0F, host.player("Rob").method_6032());
    }

    @Test
    void friendsFromLevelOneCannotHurtEachOther() {
        pair(46, true);
        assertTrue(run("attack Rae Rob").contains("ok attack -> FAIL, Rob health 20.0"));
        assertTrue(run("send Rae SkillToggleRequest nodamage false", "attack Rae Rob").contains("ok attack -> PASS, Rob health 19.0"));
        pair(45, true);
        assertTrue(run("attack Rae Rob").contains("Rob health 19.0"));
        pair(46, false);
        assertTrue(run("attack Rae Rob").contains("Rob health 19.0"));
    }
}
