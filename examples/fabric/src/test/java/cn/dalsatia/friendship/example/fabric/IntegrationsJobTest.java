package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.bigcry.common.cry.CryData;
import cn.dalsatia.bigcry.fabric.player.BigCryFabricPlayerStateManager;
import cn.dalsatia.friendship.client.screen.FriendshipUIScreen;
import io.github.reserveword.imblocker.common.IMBlockerConfig;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The integrations with their optional mod present. Big Cry and OrderToCook read their mod's presence once per
 * JVM, so every test here starts with all the optional mods present (the module runs each test class in its own JVM).
 */
class IntegrationsJobTest extends HostScript {
    @BeforeEach
    void start() {
        run("mod big_cry", "mod ordertocook", "mod imblocker", "mod ftbquests", "join Ida", "join Ivo", "tp Ivo 0 0 2", "op Ida");
    }

    private void friends(String b, int points) {
        friends("Ida", b, points);
        run("day 1");
    }

    private CryData cry(String name) {
        return BigCryFabricPlayerStateManager.get(host.player(name).method_5667());
    }

    @Test
    void bigCryComfortStopsAPassiveCryOncePerDay() {
        friends("Ivo", 10);
        run("cry Ivo on");
        cry("Ivo").passiveCry = true;
        assertTrue(run("look Ida Ivo", "key Ida prank shift").contains("message.friendship.prank_failed_crying"));
        run("use Ida Ivo");
        assertTrue(!cry("Ivo").crying && !cry("Ivo").passiveCry);
        run("cry Ivo on");
        cry("Ivo").passiveCry = true;
        run("use Ida Ivo");
        assertTrue(cry("Ivo").passiveCry); // the comfort is given once per day
        // 10 admin + 1 pat + 2 comfort (a second pat the same day gives nothing)
        assertTrue(run("send Ida PairStatusRequest Ivo").contains("total=13"));
    }

    @Test
    void bigCryTakesADeathOnlyWhenItsRescueIsReady() {
        run("join Ina", "tp Ina 0 0 -2");
        friends("Ivo", 1400); // level 4: a friend nearby revives
        friends("Ina", 1400);
        cry("Ivo").passiveCry = false; // Big Cry's state outlives a server, as the mod's would in one game
        String bob = run("damage Ivo 100"); // Big Cry's passive rescue is ready: the death is left to it
        assertTrue(bob.contains("Ivo health 0.0") && !bob.contains("ReviveStartedPayload"), bob);
        cry("Ina").fatalCryCooldownTicks = 100;
        assertTrue(run("damage Ina 100").contains("payload Ina: ReviveStartedPayload"));
    }

    @Test
    void orderToCookCustomers() throws Exception {
        run("spawn customer Chef");
        String pat = run("use Ida Chef");
        assertTrue(pat.contains("ok use -> SUCCESS") && pat.contains("animation.friendship_pat"), pat);
        run("hold Ida bread 2", "use Ida Chef");
        assertEquals(2, host.player("Ida").method_6047().getCount()); // clicks on one customer within 300 ms count once
        Thread.sleep(310);
        run("use Ida Chef");
        assertEquals(1, host.player("Ida").method_6047().getCount()); // food is eaten
        Thread.sleep(310);
        run("hold Ida poppy 2", "use Ida Chef");
        assertEquals(1, host.player("Ida").method_6047().getCount());
        assertTrue(run("hold Ida empty", "look Ida Chef", "key Ida prank shift").contains("message.friendship.prank_failed_customer"));
    }

    @Test
    void imBlockerWhitelistsTheScreen() {
        run("look Ida none", "key Ida prank");
        assertTrue(IMBlockerConfig.INSTANCE.basicSettings.screenWhitelist.contains("friendship:" + FriendshipUIScreen.class.getName()));
        assertTrue(IMBlockerConfig.bakedScreenWhitelist.contains(FriendshipUIScreen.class));
        // without IMBlocker's config instance, the screen goes straight into the baked set
        IMBlockerConfig config = IMBlockerConfig.INSTANCE;
        IMBlockerConfig.INSTANCE = null;
        IMBlockerConfig.bakedScreenWhitelist.clear();
        host.client().method_1507(null);
        run("key Ida prank");
        IMBlockerConfig.INSTANCE = config;
        assertTrue(IMBlockerConfig.bakedScreenWhitelist.contains(FriendshipUIScreen.class));
    }

    @Test
    void ftbPersonalModeSyncsOnSettingOne() {
        assertFalse(run("send Ida PlayerSettingsRequest setting_ftb 0").contains("message Ida"));
        assertTrue(run("send Ida PlayerSettingsRequest setting_ftb 1").contains("message Ida: SyncTeamDataMessage[team=Ida]"));
    }
}
