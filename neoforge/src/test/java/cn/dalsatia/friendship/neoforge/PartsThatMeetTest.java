/*
 * Runs single checks where the server and client halves of the NeoForge mod meet, on one server
 * with a local client and a second player seen from it. Server-side tests join fresh players, give
 * points with admin commands run at full permission through cmd, and send client payloads. sent
 * then reads back only the deliveries made after a remembered index. Client-side tests post render
 * events on the game bus and inspect the cancelled flag or the rewritten content. Partner notes
 * and the time of day are shared, so the tests set them back afterwards.
 */
package cn.dalsatia.friendship.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;
import cn.dalsatia.friendship.neoforge.client.animation.FriendshipNeoForgeGeoPlayerRendererAccess;
import cn.dalsatia.friendship.neoforge.network.NeoForgeFriendRelationRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairEventsPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairEventsRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairStatusPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeRenewSparkRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeSingleActionAnimationPayload;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.PayloadRouter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The NeoForge parts that did not meet, one test each. Gus's client is the local one, Hal is remote. */
class PartsThatMeetTest {
    static final Minecraft MC = Minecraft.getInstance();
    static MinecraftServer server;
    static Player hal;

    @BeforeAll
    static void start() {
        server = ModStart.server("parts");
        // The first player joined becomes the local client; the second is then looked up by UUID
        // in the client's level, giving client events a remote player to work on.
        ServerPlayer gus = ModStart.join(server, "Gus"), remote = ModStart.join(server, "Hal");
        MC.connect(gus);
        hal = MC.level.getPlayerByUUID(remote.getUUID());
    }

    static ServerPlayer join(String name) {
        return ModStart.join(server, name);
    }

    static void cmd(String line) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    /** Payloads of this type that reached p from delivery number from on. */
    static <T> List<T> sent(ServerPlayer p, Class<T> type, int from) {
        // from is an index into the whole log taken before the action, so earlier payloads are
        // skipped; filtering on recipient identity and payload class keeps send order.
        var all = PayloadRouter.deliveries();
        return all.subList(from, all.size()).stream().filter(d -> d.to() == p).map(d -> d.payload())
            .filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void renewingAnOfflineFriendsSparkPushesUnderTheirName() {
        ServerPlayer ivy = join("Ivy"), jon = join("Jon");
        cmd("friendship admin add Ivy Jon 200");
        // Both sides send relation request 0 after 200 points; the partner is then removed from
        // the player list, so the renewal targets someone offline.
        PayloadRouter.sendFromClient(ivy, new NeoForgeFriendRelationRequest("Jon", 0));
        PayloadRouter.sendFromClient(jon, new NeoForgeFriendRelationRequest("Ivy", 0));
        server.getPlayerList().remove(jon);
        int from = PayloadRouter.deliveries().size();
        PayloadRouter.sendFromClient(ivy, new NeoForgeRenewSparkRequest("Jon"));
        // Each list must hold exactly one payload, and its target must be the offline partner's
        // name, not the sender's.
        assertEquals(List.of("Jon"), sent(ivy, NeoForgePairStatusPayload.class, from).stream().map(s -> s.target()).toList());
        assertEquals(List.of("Jon"), sent(ivy, NeoForgePairEventsPayload.class, from).stream().map(s -> s.target()).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aPairApartForTenMinutesIsGreetedOnReunion() throws Exception {
        ServerPlayer ann = join("Ann"), bea = join("Bea");
        ann.setPos(1000, 0, 0);
        // Three check windows: together at x 1000, apart at 2000, then together again. Each window
        // ticks the server for one full passive-check interval, so every position gets sampled.
        for (int x : new int[] {1000, 2000, 1000}) {
            bea.setPos(x, 0, 0);
            for (int i = 0; i < FriendshipNeoForgeConfig.passiveCheckIntervalTicks(); i++) server.tickServer();
            if (x == 2000) {
                // Ten minutes and more pass while they are apart.
                Field stamps = FriendshipNeoForgeRuntime.class.getDeclaredField("LAST_SEPARATED_TS");
                stamps.setAccessible(true);
                ((Map<String, Long>) stamps.get(null)).replaceAll((k, t) -> t - 11 * 60_000L);
            }
        }
        // Any chat line whose translation key starts with the reunion prefix passes; the variant
        // after the prefix is not fixed.
        assertTrue(ann.getChatLines().stream().anyMatch(c -> c.getContents() instanceof TranslatableContents t
            && t.getKey().startsWith("message.friendship.companion.reunion.")), ann.getChatLines().toString());
    }

    @Test
    void theLevel6PlaqueNamesItsBlockEntity() {
        ServerPlayer cid = join("Cid");
        join("Dot");
        // 4000 points must put the memorial plaque item in the inventory; orElseThrow fails the
        // test if none arrived.
        cmd("friendship admin add Cid Dot 4000");
        ItemStack plaque = cid.getInventory().items.stream()
            .filter(s -> s.is(FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL_ITEM.get())).findFirst().orElseThrow();
        // The plaque's block entity data must name the memorial block entity type by id.
        assertEquals("friendship:friendship_memorial", plaque.get(DataComponents.BLOCK_ENTITY_DATA).copyTag().getString("id"));
    }

    @Test
    void adminPointsAreTheNewestEvent() {
        ServerPlayer eli = join("Eli");
        join("Fay");
        cmd("friendship admin add Eli Fay 1");
        // The second add runs at day time 48,000, two days of 24,000 ticks, and the clock is set
        // back to 0 afterwards. The events come back with day 2 first and day 0 second, so the
        // newest comes first.
        server.overworld().setDayTime(2 * 24000L);
        cmd("friendship admin add Eli Fay 1");
        server.overworld().setDayTime(0L);
        int from = PayloadRouter.deliveries().size();
        PayloadRouter.sendFromClient(eli, new NeoForgePairEventsRequest("Fay"));
        assertEquals(List.of(2, 0), sent(eli, NeoForgePairEventsPayload.class, from).get(0).items().stream().map(e -> e.day()).toList());
    }

    @Test
    void aNoteInTheNameTagKeepsTheTagsPrefix() {
        // The note is added before the post and removed before asserting, so a failure cannot
        // leave it behind for other tests.
        FriendshipNeoForgeClientState.partnerNotes.put("Hal", "Pal");
        Component tag = Component.literal("[VIP] ").append(Component.literal("Hal"));
        RenderNameTagEvent event = NeoForge.EVENT_BUS.post(new RenderNameTagEvent(hal, tag));
        FriendshipNeoForgeClientState.partnerNotes.remove("Hal");
        // Only the name part of the tag is replaced by the note; the prefix component stays.
        assertEquals("[VIP] Pal", event.getContent().getString());
    }

    @Test
    void geckoLibDrawsAPlayerWhileAnActionPlays() {
        // With no action playing, the normal player render is not cancelled.
        assertFalse(render(hal).isCanceled());
        // The action payload for the remote player is sent to the local player. Afterwards the
        // normal render is cancelled and the GeckoLib renderer holds that player.
        PacketDistributor.sendToPlayer(PayloadRouter.getLocalPlayer(), new NeoForgeSingleActionAnimationPayload(hal.getUUID(), 1, 40));
        assertTrue(render(hal).isCanceled());
        assertSame(hal, FriendshipNeoForgeGeoPlayerRendererAccess.get().getCurrentEntity());
    }

    static RenderPlayerEvent.Pre render(Player p) {
        // Posts a pre-render event with a partial tick of 1, a fresh pose stack and an empty
        // buffer source.
        return NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, 1F, new PoseStack(), new MultiBufferSource() { }, 0xF000F0));
    }
}
