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
import org.junit.jupiter.api.Test;

/** Link start, control, slot select, inventory, stop, disconnect restore, recovery on rejoin. */
class LinkJobTest extends HostScript {
    /** Nia (holding bread) and Ned are friends with these points; Nia looks at Ned and presses interact. */
    private String link(int points) {
        return friends("Nia", "Ned", points) + run("hold Nia bread 5", "tp Ned 0 0 2", "look Nia Ned", "key Nia interact");
    }

    private Path backup() {
        return host.saveDir().resolve("friendship_data/link_inv/" + host.player("Nia").method_5667() + ".dat");
    }

    private void assertRestored(class_3222 nia) {
        assertEquals(class_1934.field_9215, nia.field_13974.method_14257());
        assertEquals("5 minecraft:bread", nia.method_6047().toString());
    }

    @Test
    void startControlAndStop() {
        String out = link(700);
        class_3222 nia = host.player("Nia"), ned = host.player("Ned");
        assertTrue(out.contains("active=true") && out.contains("key=message.friendship.link_started"), out);
        assertTrue(Files.exists(backup()));
        assertEquals(class_1934.field_9219, nia.field_13974.method_14257());
        assertTrue(nia.method_6047().method_7960());
        assertEquals(40.0F, ned.method_6063()); // shared health: both maxima
        assertEquals(40.0F, ned.method_6032());
        run("hold Ned poppy 3", "send Nia LinkControlPayload true false false false false false false false false false false false 90 0",
                "send Nia LinkSlotSelectPayload 4");
        assertEquals(90.0F, ned.method_36454());
        assertEquals(-0.25, ned.method_18798().field_1352, 1e-6); // walks forward along yaw 90
        assertEquals(4, ned.method_31548().field_7545);
        // the controller's client takes over after the 1.5 s cast
        assertTrue(run("wait 1600", "key Nia inventory").contains("menu Nia: Ned's Inventory {container.friendship.link_inventory(Ned)}, 36 slots"));
        assertEquals("3 minecraft:poppy", ((class_1707) nia.currentScreenHandler).getInventory().method_5438(0).toString());
        out = run("key Nia interact");
        assertTrue(out.contains("active=false") && out.contains("key=message.friendship.link_stopped"), out);
        assertFalse(((class_1707) nia.currentScreenHandler).getInventory().method_5443(nia)); // the open link menu no longer reaches Ned's inventory
        assertRestored(nia);
        assertEquals(20.0F, ned.method_6063());
        assertFalse(Files.exists(backup()));
    }

    @Test
    void disconnectRestoresBothSides() {
        link(700);
        run("leave Ned");
        assertRestored(host.player("Nia"));
        run("join Ned", "key Nia interact", "leave Nia", "join Nia");
        assertRestored(host.player("Nia"));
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
        assertTrue(run("join Nia").contains("key=message.friendship.link_inventory_restored"));
        assertRestored(host.player("Nia"));
        assertFalse(Files.exists(backup()));
        // a spectator left over with no backup, looking at nothing, gets its game mode and health back on interact
        host.player("Nia").field_13974.method_30118(class_1934.field_9219);
        assertTrue(run("look Nia none", "key Nia interact").contains("key=message.friendship.link_stopped"));
        assertEquals(class_1934.field_9215, host.player("Nia").field_13974.method_14257());
    }

    @Test
    void refusals() {
        assertTrue(link(300).contains("key=message.friendship.link_failed_level"));
        run("cmd Nia friendship admin add Nia Ned 400", "tp Ned 0 0 5");
        assertTrue(run("key Nia interact").contains("key=message.friendship.link_failed_distance"));
        run("tp Ned 0 0 2", "send Ned SkillToggleRequest link off");
        assertTrue(run("key Nia interact").contains("key=message.friendship.link_failed_disabled_target"));
        assertRestored(host.player("Nia")); // nothing was taken
    }
}
