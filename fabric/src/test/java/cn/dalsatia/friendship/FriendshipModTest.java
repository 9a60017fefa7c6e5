/*
 * Checks what FriendshipMod.onInitialize sets up through FabricTestGame.init, and that commands
 * and payloads work on a started server. The first test counts payload codecs, looks up the badge,
 * the memorial block, item and block entity, and the five particles in the friendship namespace,
 * then reads the config file written into the run folder. The second test runs /friendship
 * commands with and without permission level 4 and reads replies back as the payload most recently
 * delivered to a player in PayloadRouter.delivered.
 */
package cn.dalsatia.friendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.network.OpenSettingsPayload;
import cn.dalsatia.friendship.network.PairStatusPayload;
import cn.dalsatia.friendship.network.PairStatusRequest;
import cn.dalsatia.friendship.registry.ModBlocks;
import cn.dalsatia.friendship.registry.ModItems;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.PayloadRouter;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class FriendshipModTest {
    /**
     * Pairs a path with the friendship namespace for the registry lookups below.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655("friendship", path);
    }

    @Test
    void initializeRegistersContentAndWritesConfig() throws Exception {
        Path dir = FabricTestGame.init();
        assertEquals(14, PayloadTypeRegistry.playS2C().codecs().size());
        assertEquals(12, PayloadTypeRegistry.playC2S().codecs().size());
        assertNotNull(PayloadTypeRegistry.playC2S().codec(id("link_control")));
        assertEquals(ModItems.FRIENDSHIP_BADGE, class_7923.field_41178.get(id("friendship_badge")));
        // The badge does not stack.
        assertEquals(1, new class_1799(ModItems.FRIENDSHIP_BADGE).getMaxCount());
        assertEquals(ModBlocks.FRIENDSHIP_MEMORIAL, class_7923.field_41175.get(id("friendship_memorial")));
        assertEquals(ModBlocks.FRIENDSHIP_MEMORIAL_ITEM, class_7923.field_41178.get(id("friendship_memorial")));
        assertEquals(ModBlocks.FRIENDSHIP_MEMORIAL_BE, class_7923.field_41181.get(id("friendship_memorial")));
        for (String p : new String[]{"friendship_head", "friendship_greenhart", "friendship_star", "friendship_warmlight", "friendship_aura"}) {
            assertNotNull(class_7923.field_41180.get(id(p)), p);
        }
        Properties props = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve("config/friendship.properties"))) {
            props.load(r);
        }
        // These are the values written into config/friendship.properties. The last two keys only
        // need to be present.
        assertEquals("45", props.getProperty("dailyCapPerPair"));
        assertEquals("300", props.getProperty("teleportCooldownSeconds"));
        assertTrue(props.containsKey("companionMilestoneMinutes") && props.containsKey("hudDurationSec"));
    }

    @Test
    void commandsAndPayloadsRunOnAServer() throws Exception {
        MinecraftServer server = FabricTestGame.server();
        class_3222 alice = server.join("Alice");
        class_3222 bob = server.join("Bob");
        PayloadRouter.delivered.clear();

        // The bare command returns 1 and sends an OpenSettingsPayload to the caller.
        assertEquals(1, server.command(alice, "friendship"));
        assertInstanceOf(OpenSettingsPayload.class, last(alice));
        // admin needs permission level 4
        assertEquals(0, server.command(alice, "friendship admin add Alice Bob 5"));
        alice.setPermissionLevel(4);
        assertEquals(1, server.command(alice, "friendship admin add Alice Bob 5"));
        // An unknown player name fails with 0 even with permission.
        assertEquals(0, server.command(alice, "friendship admin add Alice Nobody 5"));

        // toServer handles the request on the server. The reply is the last payload delivered to
        // alice, and it carries the 5 points just added.
        PayloadRouter.toServer(alice, new PairStatusRequest("Bob"));
        PairStatusPayload status = (PairStatusPayload) last(alice);
        assertEquals("Bob", status.target());
        assertEquals(5, status.total());
        server.leave(bob);
        server.stop();
    }

    private static class_8710 last(class_3222 player) {
        var d = PayloadRouter.delivered;
        // Scans from the end so that the newest payload sent to that player is returned; null if
        // nothing was sent to them.
        for (int i = d.size() - 1; i >= 0; i--) if (d.get(i).player() == player) return d.get(i).payload();
        return null;
    }
}
