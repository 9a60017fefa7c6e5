/*
 * Scripted host lines check that passing a level announces it in chat to other players and sends
 * the partner a HUD payload, that reaching level 6 gives each friend one memorial item, and that a
 * placed memorial shows both names when used and drops only for certain breakers.
 */
package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** A level-up is broadcast and shown on the HUD; level 6 gives both a memorial; placed, it shows its inscription. */
class LevelUpJobTest extends HostScript {
    /**
     * Counts inventory stacks whose text is exactly one memorial, so a stack of two would not be
     * counted.
     */
    private static long memorials(class_3222 p) {
        return p.method_31548().field_7547.stream().filter(s -> s.toString().equals("1 friendship:friendship_memorial")).count();
    }

    @Test
    void levelUpBroadcastHudAndMemorialAtLevelSix() {
        run("join Lea", "join Leo", "join Lou", "op Lea");
        // Lou is only a bystander, so his chat line shows the broadcast reaching other players.
        String out = run("cmd Lea friendship admin add Lea Leo 300");
        assertTrue(out.contains("chat Lou: ") && out.contains("{message.friendship.level_up_broadcast("), out);
        assertTrue(out.contains("payload Leo: HudMessagePayload[key=message.friendship.level_up_hud, tone=6, durationTicks=100, args=[Lea, "), out);
        assertTrue(out.contains("hud: "), out);
        assertEquals(0, memorials(host.player("Lea")));
        // 300 + 3700 = 4000 points, which this test treats as level 6.
        run("cmd Lea friendship admin add Lea Leo 3700");
        assertEquals(1, memorials(host.player("Lea")));
        assertEquals(1, memorials(host.player("Leo")));
        // Lea holds the memorial in the selected slot: placed, it keeps both names
        assertTrue(run("place Lea 1 0 0").contains("ok place -> SUCCESS"));
        assertEquals(0, memorials(host.player("Lea")));
        out = run("useblock Lou 1 0 0");
        // (?s) lets .* cross line breaks, and either name order is accepted.
        assertTrue(out.matches("(?s).*chat Lou: (Lea and Leo|Leo and Lea), friends for 1 days \\{message\\.friendship\\.memorial\\.desc.*"), out);
    }

    @Test
    void onlyADiamondPickaxeOrCreativeGetsTheMemorialBack() {
        run("join Lea", "join Leo", "join Lou", "op Lea", "cmd Lea friendship admin add Lea Leo 4000", "place Lea 1 0 0", "place Leo 2 0 0");
        // Lou breaks it without a diamond pickaxe and gets nothing back.
        run("break Lou 1 0 0");
        assertEquals(0, memorials(host.player("Lou")));
        run("hold Lou diamond_pickaxe", "break Lou 2 0 0");
        assertEquals(1, memorials(host.player("Lou")));
        // Per the test's name, this ability flag is the creative case.
        host.player("Lea").method_31549().field_7477 = true;
        run("hold Lou friendship:friendship_memorial", "place Lou 1 0 0", "break Lea 1 0 0");
        assertEquals(1, memorials(host.player("Lea")));
    }
}
