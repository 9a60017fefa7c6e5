/*
 * Tests the soul link. The controller's inventory goes into a per-player backup file and is
 * emptied while he spectates and steers the friend. Ending the link, leaving, or a backup found on
 * joining puts things back. Other tests cover pooled health under a config flag and refusals for
 * low level, distance and a target who turned the skill off.
 */
package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** The soul link between level-3 friends, its controls, its end, and recovery after a crash. */
class LinkTest extends Script {
    /**
     * Path of the named player's saved link inventory under the world folder, keyed by UUID; the
     * file exists during a link and is gone once the items are restored.
     */
    static Path backup(String name) {
        return HOST.save().resolve("world/friendship_data/link_inv/" + HOST.player(name).getUUID() + ".dat");
    }

    @Test
    void interactKeyLinksControlsTheFriendAndStops() {
        friends("Leo8", "Lia8", 700);
        run("tp Lia8 0 0 2", "hold Leo8 diamond 5", "hold Lia8 bread 2");
        List<String> out = run("client Leo8", "look Leo8 Lia8", "key Leo8 interact");
        assertTrue(has(out, hud("Leo8", "link_started", "tone=5, durationTicks=100, args=[Lia8]")), out.toString());
        assertTrue(has(out, hud("Lia8", "link_targeted", "tone=5, durationTicks=100, args=[Leo8]")));
        assertTrue(has(out, "payload Lia8 NeoForgeLinkStatePayload[controller=" + HOST.player("Leo8").getUUID()));
        ServerPlayer leo = HOST.player("Leo8"), lia = HOST.player("Lia8");
        // While linked, the controller's own items sit only in the backup file and he is a
        // spectator.
        assertTrue(Files.exists(backup("Leo8")) && leo.getInventory().isEmpty());
        assertEquals(GameType.SPECTATOR, leo.gameMode.getGameModeForPlayer());
        run("send Leo8 LinkControlPayload true false false false false false false false false false false false 90 0");
        // The first flag set with yaw 90 moves Lia8 at -0.25 on x, the way a yaw of 90 faces in
        // Minecraft, and turns her to 90.
        assertEquals(-0.25, lia.getDeltaMovement().x, 1e-6);
        assertEquals(90F, lia.getYRot());
        run("send Leo8 LinkSlotSelectPayload 3");
        // the inventory key is read once the 1.5 s cast is over
        assertTrue(has(run("key Leo8 inventory", "wait 1500"), "menu Leo8 container.friendship.link_inventory(Lia8) \"Lia8's Inventory\" 72 slots"));
        // The chosen hotbar slot 3 reaches Lia8, and slot 0 of the 72-slot menu shows her bread.
        assertEquals(3, lia.getInventory().selected);
        assertTrue(leo.containerMenu.getSlot(0).getItem().is(Items.BREAD));
        out = run("key Leo8 interact");
        assertTrue(has(out, hud("Leo8", "link_stopped", "")) && has(out, hud("Lia8", "link_stopped", "")), out.toString());
        assertFalse(leo.containerMenu.stillValid(leo)); // the open link menu no longer reaches Lia8's inventory
        assertEquals(GameType.SURVIVAL, leo.gameMode.getGameModeForPlayer());
        // Stopping brings back survival and Leo8's five diamonds and removes the backup.
        assertEquals(5, leo.getMainHandItem().getCount());
        assertFalse(Files.exists(backup("Leo8")));
    }

    @Test
    void sharedHealthPoolsBothMaximaUntilTheLinkEnds() throws Exception {
        friends("Hal8", "Hue8", 700);
        withConfig("enableLinkSharedHealth=true", () -> {
            run("tp Hue8 0 0 2", "damage Hal8 6", "send Hal8 PlayerActionRequest Hue8 0");
            // Hal8 at 14 of 20 links to Hue8 at 20, so max health pools to 20 + 20 = 40 and health
            // to 14 + 20 = 34.
            assertEquals(40F, HOST.player("Hue8").getMaxHealth());
            assertEquals(34F, HOST.player("Hue8").getHealth());
            // The empty-target interact ends the link, and both numbers return to 20.
            run("damage Hue8 30", "send Hue8 PlayerActionRequest \"\" 0");
            assertEquals(20F, HOST.player("Hue8").getMaxHealth());
            assertEquals(20F, HOST.player("Hue8").getHealth());
        });
    }

    @Test
    void leavingRestoresAndABackupLeftByACrashComesBackOnRejoin() throws Exception {
        friends("Dan8", "Dee8", 700);
        run("tp Dee8 0 0 2", "hold Dan8 diamond 3", "send Dan8 PlayerActionRequest Dee8 0");
        Path file = backup("Dan8");
        // The backup is copied while the link runs, so the same bytes can be written back after
        // leaving has restored the items.
        byte[] left = Files.readAllBytes(file);
        ServerPlayer dan = HOST.player("Dan8");
        assertTrue(has(run("leave Dan8"), hud("Dee8", "link_stopped", "")));
        assertEquals(GameType.SURVIVAL, dan.gameMode.getGameModeForPlayer());
        assertEquals(3, dan.getMainHandItem().getCount());
        // Writing the bytes back leaves a backup with no link, as a crash would; joining restores
        // it once and deletes the file.
        Files.write(file, left);
        assertTrue(has(run("join Dan8"), hud("Dan8", "link_inventory_restored", "")));
        assertEquals(3, HOST.player("Dan8").getMainHandItem().getCount());
        assertFalse(Files.exists(file));
        // a spectator with no link and no backup is put back in survival by the interact key
        HOST.player("Dan8").gameMode.changeGameModeForPlayer(GameType.SPECTATOR);
        assertTrue(has(run("client Dan8", "key Dan8 interact"), hud("Dan8", "link_stopped", "")));
        assertEquals(GameType.SURVIVAL, HOST.player("Dan8").gameMode.getGameModeForPlayer());
    }

    @Test
    void refusedBelowLevelThreeBeyondFourBlocksOrWhenTheFriendSwitchedItOff() {
        friends("Ray8", "Roe8", 699);
        run("tp Roe8 0 0 2");
        // 699 points fall below level 3; one more point clears it, and the next refusal is the
        // distance of 5 blocks.
        assertTrue(has(run("send Ray8 PlayerActionRequest Roe8 0"), hud("Ray8", "link_failed_level", "")));
        run("cmd console friendship admin add Ray8 Roe8 1", "tp Roe8 0 0 5");
        assertTrue(has(run("send Ray8 PlayerActionRequest Roe8 0"), hud("Ray8", "link_failed_distance", "")));
        run("tp Roe8 0 0 2", "send Roe8 SkillToggleRequest link false");
        assertTrue(has(run("send Ray8 PlayerActionRequest Roe8 0"), hud("Ray8", "link_failed_disabled_target", "")));
        assertEquals(GameType.SURVIVAL, HOST.player("Ray8").gameMode.getGameModeForPlayer());
    }
}
