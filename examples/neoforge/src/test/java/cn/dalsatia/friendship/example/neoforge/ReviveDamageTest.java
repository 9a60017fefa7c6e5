package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.bigcry.common.cry.CryLogic;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A level-4 friend revives a dying player once per cooldown; friends do not hurt each other; death and respawn. */
class ReviveDamageTest extends Script {
    /** Big Cry's passive rescue would take every fatal hit; it is off here except where said. */
    @BeforeEach
    void bigCryRescueOff() {
        CryLogic.passiveCryRescue = false;
    }

    @AfterEach
    void bigCryRescueOn() {
        CryLogic.passiveCryRescue = true;
    }

    @Test
    void levelFourFriendRevivesOnceThenTheCooldownLetsDeathThrough() {
        friends("Dora", "Dell", 1400);
        run("tp Dell 10 0 0");
        // Big Cry is present: with its passive rescue on, the fatal hit is left to it
        CryLogic.passiveCryRescue = true;
        assertEquals(0, count(run("damage Dell 30 fall"), "ReviveStarted"));
        CryLogic.passiveCryRescue = false;
        run("respawn Dell", "tp Dell 10 0 0");
        List<String> out = run("damage Dell 30 fall");
        assertTrue(out.contains("damage Dell -> no harm, health 1.0"), out.toString());
        assertTrue(has(out, "payload Dell NeoForgeReviveStartedPayload[seconds=1800]"));
        assertTrue(has(out, "chat Dell message.friendship.revived()"));
        assertTrue(has(out, "payload Dora NeoForgePairEventsPayload[target=Dell") && has(out, "memory.friendship.revive"));
        assertEquals(HOST.player("Dora").getX(), HOST.player("Dell").getX());
        // the cooldown lets the next fatal hit through; after respawning the cooldown is sent again
        assertTrue(run("damage Dell 30 fall").contains("damage Dell -> hurt, health 0.0"));
        out = run("respawn Dell");
        assertTrue(has(out, "payload Dell NeoForgeReviveStartedPayload[seconds=18"), out.toString());
        assertTrue(has(out, "payload Dell NeoForgePlayerDataPayload"));
        assertEquals(20F, HOST.player("Dell").getHealth());
    }

    @Test
    void reviveNeedsLevelFourNeverSavesFromTheVoidAndAlsoCatchesANearDeath() {
        friends("Lowa", "Lowe", 1399);
        assertTrue(run("damage Lowe 30 fall").contains("damage Lowe -> hurt, health 0.0"));
        friends("Voia", "Voie", 1400);
        var voie = HOST.player("Voie");
        run("tick");
        voie.hurt(voie.damageSources().fellOutOfWorld(), 30F);
        assertEquals(0F, voie.getHealth());
        // a hit that leaves 2 health or less (as a totem would) brings the friend's help on the next tick
        friends("Tota", "Toto", 1400);
        run("tick");
        assertTrue(run("damage Toto 18.5 fall").contains("damage Toto -> hurt, health 1.5"));
        assertTrue(has(run("tick"), "payload Toto NeoForgeReviveStartedPayload[seconds=1800]"));
        assertEquals(0F, voie.getHealth()); // the ticks after her death did not revive her either
    }

    @Test
    void friendsFromLevelOneTakeNoDamageFromEachOtherUnlessSwitchedOff() {
        friends("Nola", "Noel", 46);
        run("join Nash");
        assertTrue(run("damage Noel 5 by Nola").contains("damage Noel -> no harm, health 20.0"));
        assertTrue(run("damage Noel 5 by Nash").contains("damage Noel -> hurt, health 15.0"));
        run("send Noel SkillToggleRequest nodamage false");
        assertTrue(run("damage Noel 5 by Nola").contains("damage Noel -> hurt, health 10.0"));
        friends("Newa", "Newb", 45);
        assertTrue(run("damage Newb 5 by Newa").contains("damage Newb -> hurt, health 15.0"));
    }
}
