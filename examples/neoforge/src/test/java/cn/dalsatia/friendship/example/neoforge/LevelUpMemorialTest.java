/*
 * Checks that a level-up is broadcast to both friends, shown on the HUD and rewarded with an
 * advancement. Only level 6 hands out a memorial plaque, which is then placed, read by the other
 * friend and broken.
 */
package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

/** Level-ups are broadcast and shown on the HUD; level 6 gives both a memorial plaque to place, read and break. */
class LevelUpMemorialTest extends Script {
    @Test
    void levelSixGivesAPlaqueThatShowsItsInscriptionAndDropsOnlyForADiamondPickaxe() {
        run("join Lea", "join Leo", "client Lea");
        // 4000 points take the pair straight to level 6, named Soulmate.
        List<String> out = run("cmd console friendship admin add Lea Leo 4000");
        assertTrue(has(out, "chat Lea message.friendship.level_up_broadcast(") && has(out, "chat Leo message.friendship.level_up_broadcast("), out.toString());
        assertTrue(has(out, hud("Leo", "level_up_hud", "tone=6, durationTicks=100, args=[Lea, Soulmate]")));
        assertTrue(has(out, "advancement Lea friendship:level_6#done"));
        assertTrue(has(run("tick"), "hud \"🔥 You and Leo are now Soulmate\""));

        assertTrue(run("place Lea 40 0 40").contains("place Lea -> SUCCESS"));
        out = run("useblock Leo 40 0 40");
        // Reading the plaque sends four chat lines; the description names both friends and the
        // days of friendship.
        assertEquals(4, count(out, "chat Leo "), out.toString());
        String desc = out.stream().filter(s -> s.contains("message.friendship.memorial.desc(")).findFirst().orElse("");
        assertTrue(desc.contains("Lea") && desc.contains("Leo") && desc.contains("friends for 1 days"), desc);
        assertTrue(run("break Leo 40 0 40").contains("break Leo -> true"));
        // Broken by hand it drops nothing at 40; placed again at 41 and broken with a diamond
        // pickaxe it drops one item.
        assertEquals(0, drops(40));
        run("place Leo 41 0 41", "hold Lea diamond_pickaxe", "break Lea 41 0 41");
        assertEquals(1, drops(41));
    }

    @Test
    void aPointFromPlayCanLevelUpButNoPlaqueBelowSix() {
        friends("Lia", "Lou", 45);
        List<String> out = run("send Lia RenewSparkRequest Lou");
        assertTrue(has(out, "chat Lou message.friendship.level_up_broadcast("), out.toString());
        assertTrue(has(out, hud("Lia", "level_up_hud", "tone=6, durationTicks=100, args=[Lou, ")));
        // From 45 points, the renew point is enough for a level-up, yet Lia's inventory stays
        // empty because no plaque comes below level 6.
        assertTrue(HOST.player("Lia").getInventory().items.stream().allMatch(s -> s.isEmpty()));
    }

    /**
     * Counts item entities in the overworld at block (at, 0, at), the spot where a plaque was
     * broken.
     */
    private static long drops(int at) {
        return HOST.server().overworld().getAllEntities().stream()
            .filter(e -> e instanceof ItemEntity && e.blockPosition().equals(new BlockPos(at, 0, at))).count();
    }
}
