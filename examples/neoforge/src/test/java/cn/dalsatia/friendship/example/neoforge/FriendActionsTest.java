/*
 * Checks right-click actions on a friend. An empty hand pats, a flower and food are used up, and a
 * potion is handed over, with the pair total rising as shown. Points come once a day in each
 * direction. Strangers and friends too far away get a failure message and lose nothing.
 */
package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Right-clicking a friend with an empty hand, a flower, food or a potion. */
class FriendActionsTest extends Script {
    @Test
    void headpatFlowerFeedAndPotionOnAFriend() {
        friends("Pat5", "Bea5", 10);
        List<String> out = run("tp Bea5 1 0 0", "use Pat5 Bea5");
        assertTrue(has(out, "animation.friendship_pat") && has(out, "tutorial.friendship.headpat"), out.toString());
        // The pat adds one point, 10 to 11, and total gives the same figure whichever player is
        // named first.
        assertEquals(11, total("Pat5", "Bea5"));
        assertEquals(11, total("Bea5", "Pat5"));
        run("hold Pat5 poppy 2", "use Pat5 Bea5");
        assertEquals(1, HOST.player("Pat5").getMainHandItem().getCount());
        assertEquals(12, total("Pat5", "Bea5"));
        out = run("hold Pat5 bread 3", "use Pat5 Bea5");
        assertTrue(has(out, "payload Bea5 NeoForgeHandActionPayload[actor=" + HOST.player("Pat5").getUUID() + ", action=1"), out.toString());
        assertEquals(2, HOST.player("Pat5").getMainHandItem().getCount());
        run("hold Pat5 potion", "use Pat5 Bea5");
        assertTrue(HOST.player("Pat5").getMainHandItem().isEmpty());
        assertTrue(HOST.player("Bea5").getInventory().items.stream().anyMatch(s -> s.is(Items.POTION)));
        // After the flower, neither bread nor potion raises the total above 12.
        assertEquals(12, total("Pat5", "Bea5"));
    }

    @Test
    void pointsComeOncePerDayInEachDirection() {
        friends("Day5", "Dot5", 10);
        // Two uses in one direction on one day add one point, and the return use adds another.
        // After nextDay the first direction earns again, giving 10, 11, 12, 13.
        run("tp Dot5 1 0 0", "use Day5 Dot5", "use Day5 Dot5");
        assertEquals(11, total("Day5", "Dot5"));
        run("use Dot5 Day5");
        assertEquals(12, total("Day5", "Dot5"));
        nextDay();
        run("use Day5 Dot5");
        assertEquals(13, total("Day5", "Dot5"));
    }

    @Test
    void strangersAndFarFriendsAreRefused() {
        List<String> out = run("join Sam5", "join Sue5", "tp Sue5 1 0 0", "hold Sam5 bread", "use Sam5 Sue5", "use Sam5 Sue5");
        // Sam5 and Sue5 are not friends, so each use fails and the held bread stays at one.
        assertEquals(2, count(out, hud("Sam5", "action_failed", "")));
        assertEquals(1, HOST.player("Sam5").getMainHandItem().getCount());
        friends("Far5", "Fay5", 10);
        assertTrue(has(run("tp Fay5 5 0 0", "use Far5 Fay5"), hud("Far5", "too_far", "")));
        assertEquals(10, total("Far5", "Fay5"));
    }
}
