package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.bigcry.common.cry.CryData;
import cn.dalsatia.bigcry.fabric.player.BigCryFabricPlayerStateManager;
import cn.dalsatia.friendship.client.screen.FriendshipUIScreen;
import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.net.SyncTeamDataMessage;
import io.github.reserveword.imblocker.common.IMBlockerConfig;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 15: the integrations with their optional mod present. Big Cry and OrderToCook read their mod's presence once per
 * JVM, so every test here starts with all the optional mods present (the module runs each test class in its own JVM).
 */
class IntegrationsJobTest {
    private Host h;

    private String run(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) h.run(l).forEach(o -> sb.append(o).append('\n'));
        return sb.toString();
    }

    @BeforeEach
    void start() throws Exception {
        h = new Host(Files.createTempDirectory("integrations-job"));
        run("mod big_cry", "mod ordertocook", "mod imblocker", "mod ftbquests", "join Alice", "join Bob", "tp Bob 0 0 2", "op Alice");
    }

    @AfterEach
    void stop() {
        if (h.server() != null) h.run("stop");
    }

    private void friends(String b, int points) {
        run("cmd Alice friendship admin add Alice " + b + " " + points, "send Alice FriendRelationRequest " + b + " 0",
                "send " + b + " FriendRelationRequest Alice 0", "day 1");
    }

    private CryData cry(String name) {
        return BigCryFabricPlayerStateManager.get(h.player(name).method_5667());
    }

    @Test
    void bigCryComfortStopsAPassiveCryOncePerDay() {
        friends("Bob", 10);
        run("cry Bob on");
        cry("Bob").passiveCry = true;
        assertTrue(run("look Alice Bob", "key Alice prank shift").contains("message.friendship.prank_failed_crying"));
        run("sneak Alice on", "use Alice Bob");
        assertTrue(!cry("Bob").crying && !cry("Bob").passiveCry);
        run("cry Bob on");
        cry("Bob").passiveCry = true;
        run("use Alice Bob");
        assertTrue(cry("Bob").passiveCry); // the comfort is given once per day
        // 10 admin + 1 pat + 2 comfort (a second pat the same day gives nothing)
        assertTrue(run("send Alice PairStatusRequest Bob").contains("total=13"));
    }

    @Test
    void bigCryTakesADeathOnlyWhenItsRescueIsReady() {
        run("join Carol", "tp Carol 0 0 -2");
        friends("Bob", 1400); // level 4: a friend nearby revives
        friends("Carol", 1400);
        cry("Bob").passiveCry = false; // Big Cry's state outlives a server, as the mod's would in one game
        String bob = run("damage Bob 100"); // Big Cry's passive rescue is ready: the death is left to it
        assertTrue(bob.contains("Bob health 0.0") && !bob.contains("ReviveStartedPayload"), bob);
        cry("Carol").fatalCryCooldownTicks = 100;
        assertTrue(run("damage Carol 100").contains("payload Carol: ReviveStartedPayload"));
    }

    @Test
    void orderToCookCustomers() throws Exception {
        run("spawn customer Chef");
        String pat = run("use Alice Chef");
        assertTrue(pat.contains("ok use -> SUCCESS") && pat.contains("animation.friendship_pat"), pat);
        run("hold Alice bread 2", "use Alice Chef");
        assertEquals(2, h.player("Alice").method_6047().getCount()); // clicks on one customer within 300 ms count once
        Thread.sleep(310);
        run("use Alice Chef");
        assertEquals(1, h.player("Alice").method_6047().getCount()); // food is eaten
        Thread.sleep(310);
        run("hold Alice poppy 2", "use Alice Chef");
        assertEquals(1, h.player("Alice").method_6047().getCount());
        assertTrue(run("hold Alice empty", "look Alice Chef", "key Alice prank shift").contains("message.friendship.prank_failed_customer"));
    }

    @Test
    void imBlockerWhitelistsTheScreen() {
        run("look Alice none", "key Alice prank");
        assertTrue(IMBlockerConfig.INSTANCE.basicSettings.screenWhitelist.contains("friendship:" + FriendshipUIScreen.class.getName()));
        assertTrue(IMBlockerConfig.bakedScreenWhitelist.contains(FriendshipUIScreen.class));
        // without IMBlocker's config instance, the screen goes straight into the baked set
        IMBlockerConfig config = IMBlockerConfig.INSTANCE;
        IMBlockerConfig.INSTANCE = null;
        IMBlockerConfig.bakedScreenWhitelist.clear();
        h.client().method_1507(null);
        run("key Alice prank");
        IMBlockerConfig.INSTANCE = config;
        assertTrue(IMBlockerConfig.bakedScreenWhitelist.contains(FriendshipUIScreen.class));
    }

    @Test
    void ftbPersonalModeSyncsOnSettingOne() {
        NetworkManager.sent.clear();
        run("send Alice PlayerSettingsRequest setting_ftb 0");
        assertTrue(NetworkManager.sent.isEmpty());
        run("send Alice PlayerSettingsRequest setting_ftb 1");
        var sent = NetworkManager.sent.get(0);
        assertTrue(sent.player() == h.player("Alice") && sent.message() instanceof SyncTeamDataMessage m
                && m.teamData().getTeamId().equals(h.player("Alice").method_5667()));
    }
}
