package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.minecraft.class_1707;
import net.minecraft.class_1934;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 8: link start, control, slot select, inventory, stop, disconnect restore, recovery on rejoin. */
class LinkJobTest {
    private Host host;

    LinkJobTest() throws Exception {
        host = new Host(Files.createTempDirectory("link"));
    }

    @AfterEach
    void down() {
        host.run("stop");
    }

    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String l : lines) out.append(String.join("\n", host.run(l))).append('\n');
        return out.toString();
    }

    /** Ann (holding bread) and Bob are friends with these points; Ann looks at Bob and presses interact. */
    private String link(int points) {
        return run("join Ann", "join Bob", "op Ann", "cmd Ann friendship admin add Ann Bob " + points,
                "send Ann FriendRelationRequest Bob 0", "send Bob FriendRelationRequest Ann 0",
                "hold Ann bread 5", "tp Bob 0 0 2", "look Ann Bob", "key Ann interact");
    }

    private Path backup() {
        return host.saveDir().resolve("friendship_data/link_inv/" + host.player("Ann").method_5667() + ".dat");
    }

    private void assertRestored(class_3222 ann) {
        assertEquals(class_1934.field_9215, ann.field_13974.method_14257());
        assertEquals("5 minecraft:bread", ann.method_6047().toString());
    }

    @Test
    void startControlAndStop() throws Exception {
        String out = link(700);
        class_3222 ann = host.player("Ann"), bob = host.player("Bob");
        assertTrue(out.contains("active=true") && out.contains("key=message.friendship.link_started"), out);
        assertTrue(Files.exists(backup()));
        assertEquals(class_1934.field_9219, ann.field_13974.method_14257());
        assertTrue(ann.method_6047().method_7960());
        assertEquals(40.0F, bob.method_6063()); // shared health: both maxima
        assertEquals(40.0F, bob.method_6032());
        run("hold Bob poppy 3", "send Ann LinkControlPayload true false false false false false false false false false false false 90 0",
                "send Ann LinkSlotSelectPayload 4");
        assertEquals(90.0F, bob.method_36454());
        assertEquals(-0.25, bob.method_18798().field_1352, 1e-6); // walks forward along yaw 90
        assertEquals(4, bob.method_31548().field_7545);
        Thread.sleep(1600); // the controller's client takes over after the 1.5 s cast
        run("key Ann inventory");
        assertEquals("3 minecraft:poppy", ((class_1707) ann.currentScreenHandler).getInventory().method_5438(0).toString());
        out = run("key Ann interact");
        assertTrue(out.contains("active=false") && out.contains("key=message.friendship.link_stopped"), out);
        assertRestored(ann);
        assertEquals(20.0F, bob.method_6063());
        assertFalse(Files.exists(backup()));
    }

    @Test
    void disconnectRestoresBothSides() {
        link(700);
        run("leave Bob");
        assertRestored(host.player("Ann"));
        run("join Bob", "key Ann interact", "leave Ann", "join Ann");
        assertRestored(host.player("Ann"));
        assertFalse(Files.exists(backup()));
    }

    /** After a crash the backup file is still there: the next join puts the inventory back. */
    @Test
    void recoveryOnRejoinAfterACrash() throws Exception {
        link(700);
        Path copy = Files.createTempDirectory("crashed");
        try (Stream<Path> files = Files.walk(host.saveDir())) {
            for (Path f : files.toList()) Files.copy(f, copy.resolve(host.saveDir().relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        host.run("stop");
        host = new Host(copy);
        assertTrue(run("join Ann").contains("key=message.friendship.link_inventory_restored"));
        assertRestored(host.player("Ann"));
        assertFalse(Files.exists(backup()));
        // a spectator left over with no backup gets its game mode and health back on interact
        host.player("Ann").field_13974.method_30118(class_1934.field_9219);
        assertTrue(run("key Ann interact").contains("key=message.friendship.link_stopped"));
        assertEquals(class_1934.field_9215, host.player("Ann").field_13974.method_14257());
    }

    @Test
    void refusals() {
        assertTrue(link(300).contains("key=message.friendship.link_failed_level"));
        run("cmd Ann friendship admin add Ann Bob 400", "tp Bob 0 0 5");
        assertTrue(run("key Ann interact").contains("key=message.friendship.link_failed_distance"));
        run("tp Bob 0 0 2", "send Bob SkillToggleRequest link off");
        assertTrue(run("key Ann interact").contains("key=message.friendship.link_failed_disabled_target"));
        assertRestored(host.player("Ann")); // nothing was taken
    }
}
