/*
 * Checks how friendship features meet the optional mods on the shared host. The tests cover
 * comforting a crying friend, patting and gifting an OrderToCook customer, adding the panel screen
 * to IMBlocker's whitelist, and syncing FTB Quests team data for the personal mode. Assertions
 * read each mod's own state: the Big Cry player state, the IMBlocker config lists and the messages
 * recorded in NetworkManager.SENT.
 */
package cn.dalsatia.friendship.example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.bigcry.common.cry.CryData;
import cn.dalsatia.bigcry.neoforge.player.BigCryNeoForgePlayerStateManager;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeUIScreen;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.net.SyncTeamDataMessage;
import io.github.reserveword.imblocker.common.IMBlockerConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The optional mods, all present on the shared host: Big Cry, OrderToCook, IMBlocker, FTB Quests. */
class IntegrationsTest extends Script {
    /**
     * Reads the Big Cry state kept for the named player's UUID, used to start a cry and to check
     * whether it is still on.
     */
    private static CryData cry(String name) {
        return BigCryNeoForgePlayerStateManager.get(HOST.player(name).getUUID());
    }

    @Test
    void bigCryComfortOncePerDayStopsOnlyAPassiveCry() {
        friends("Wes", "Wyn", 1400);
        run("tp Wyn 0 0 1", "cry Wyn on", "client Wes", "look Wes Wyn");
        assertTrue(has(run("key Wes prank shift"), hud("Wes", "prank_failed_crying", "")));
        List<String> out = run("use Wes Wyn");
        // The first use logs a comfort event but the cry from the cry command keeps going; only
        // after startCry(true) does a use end it.
        assertTrue(has(out, "screen.friendship.event_comfort_cry:2") && cry("Wyn").isCrying(), out.toString());
        cry("Wyn").startCry(true);
        run("use Wes Wyn");
        assertFalse(cry("Wyn").isCrying());
        // The two uses together raise the pair from 1400 to 1403.
        assertEquals(1403, total("Wes", "Wyn"));
        // a player already in a passive cry is left to the friend's revive
        cry("Wyn").startCry(true);
        assertTrue(has(run("damage Wyn 30 fall"), "payload Wyn NeoForgeReviveStartedPayload"));
    }

    @Test
    void orderToCookCustomersArePattedAndGivenFlowersButNotPranked() throws Exception {
        run("join Wim", "spawn customer Zak", "tp Zak 0 0 1");
        List<String> out = run("use Wim Zak");
        assertTrue(out.contains("use Wim -> SUCCESS") && has(out, "animation.friendship_pat"), out.toString());
        Thread.sleep(310);
        run("hold Wim poppy 2", "use Wim Zak");
        assertEquals(1, HOST.player("Wim").getMainHandItem().getCount());
        assertTrue(has(run("client Wim", "look Wim Zak", "key Wim prank"), hud("Wim", "prank_failed_customer", "")));
    }

    @Test
    void imBlockerWhitelistsThePanelWhenItOpens() {
        // Both whitelists are emptied first, so the entries found afterwards come from opening the
        // panel.
        IMBlockerConfig.INSTANCE.basicSettings.screenWhitelist.clear();
        IMBlockerConfig.bakedScreenWhitelist.clear();
        run("join Wil");
        panel("Wil");
        assertTrue(IMBlockerConfig.INSTANCE.basicSettings.screenWhitelist.contains("friendship:" + FriendshipNeoForgeUIScreen.class.getName()));
        assertTrue(IMBlockerConfig.bakedScreenWhitelist.contains(FriendshipNeoForgeUIScreen.class));
    }

    @Test
    void ftbPersonalTeamDataIsSyncedOnSettingOneInIndependentMode() throws Exception {
        friends("Xan", "Xia", 100);
        NetworkManager.SENT.clear();
        run("send Xan PlayerSettingsRequest setting_ftb 1");
        // With independent mode off, setting FTB to 1 sends no team message.
        assertTrue(NetworkManager.SENT.isEmpty());
        withConfig("enableFtbQuestIndependentMode=true", () -> {
            panel("Xan");
            at(1267, 535);
            assertTrue(has(run("screen"), "\"FTB Quests\""));
            at(956, 481);
            assertTrue(NetworkManager.SENT.isEmpty());
            // Of the two clicks only the second sends the team sync, addressed to Xan's own team.
            assertTrue(has(at(1067, 481), "message Xan SyncTeamDataMessage team Xan"));
            assertEquals(1, NetworkManager.SENT.size());
            run("leave Xan", "join Xan");
            // Rejoining sends the sync again; that second message goes to Xan with team data whose
            // id is Xan's UUID.
            assertEquals(2, NetworkManager.SENT.size());
            Object[] sent = NetworkManager.SENT.get(1);
            assertTrue(sent[0] == HOST.player("Xan") && sent[1] instanceof SyncTeamDataMessage m
                && m.teamData().getTeamId().equals(HOST.player("Xan").getUUID()));
        });
    }
}
