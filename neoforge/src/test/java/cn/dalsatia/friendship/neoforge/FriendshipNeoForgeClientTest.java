/*
 * Drives the client side of the NeoForge mod against one server, with the local client connected
 * as the joined player. Registration events are posted straight onto the mod bus and their
 * collected results inspected. HUD payloads are sent to the player and drawn after a client tick,
 * and a key click becomes a screen plus an outgoing request. Client state is static and shared
 * across tests, so each test clears the screen first.
 */
package cn.dalsatia.friendship.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeKeyMappings;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeUIScreen;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHudMessagePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataPayload;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.PayloadRouter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client half built on the stand-ins: one server, Alice's client is the local one. */
class FriendshipNeoForgeClientTest {
    /**
     * The bus the mod was constructed on, so posting here reaches its registration listeners.
     */
    static final IEventBus modBus = ModStart.MOD_BUS;
    static ServerPlayer alice;
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        alice = ModStart.join(ModStart.server("client"), "Alice");
        MC.connect(alice);
    }

    @Test
    void registersKeysParticlesAndMemorialRenderer() {
        // The expected list also fixes the order in which the two mappings are registered.
        List<String> keys = modBus.post(new RegisterKeyMappingsEvent()).getMappings().stream().map(KeyMapping::getName).toList();
        assertEquals(List.of("key.friendship.interact", "key.friendship.prank"), keys);
        assertEquals(5, modBus.post(new RegisterParticleProvidersEvent()).getProviders().size());
        var renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers()).getBlockEntityRenderers();
        assertTrue(renderers.containsKey(FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL_BE.get()));
    }

    @Test
    void hudMessageReachingTheClientIsDrawnAndTutorialsHideTone7() {
        MC.setScreen(null);
        // Two lines are queued, a tone 1 line naming a partner and a tone 7 line; neither reaches
        // the HUD until the tick that follows.
        PacketDistributor.sendToPlayer(alice, new NeoForgeHudMessagePayload("message.friendship.link_started", 1, 100, List.of("Bob")));
        PacketDistributor.sendToPlayer(alice, new NeoForgeHudMessagePayload("message.friendship.link_stopped", 7, 100, List.of()));
        MC.tick();
        // With tutorials off, only the tone 1 line is drawn. The flag is restored before any
        // assertion, so a failure cannot leave it off for other tests.
        FriendshipNeoForgeClient.showTutorials = false;
        List<String> shown = hud();
        FriendshipNeoForgeClient.showTutorials = true;
        assertEquals(List.of("✔ You linked with Bob"), shown);
        // With tutorials back on, both queued lines are drawn.
        assertEquals(2, hud().size());
        // A zero duration clears the line.
        PacketDistributor.sendToPlayer(alice, new NeoForgeHudMessagePayload("message.friendship.link_started", 1, 0, List.of()));
        MC.tick();
        // The count falls from two to one, so the zero-duration message removed a line instead of
        // adding one.
        assertEquals(1, hud().size());
    }

    @Test
    void prankWithNothingAimedOpensThePanelAndRequestsPlayerData() {
        MC.setScreen(null);
        // No hit result means nothing is aimed at.
        MC.hitResult = null;
        // The log size is taken first so only deliveries caused by this test are searched.
        int before = PayloadRouter.deliveries().size();
        // The click is only queued; the next tick acts on it.
        KeyMapping.click(FriendshipNeoForgeKeyMappings.PRANK.getKey());
        MC.tick();
        assertInstanceOf(FriendshipNeoForgeUIScreen.class, MC.screen);
        assertTrue(PayloadRouter.deliveries().subList(before, PayloadRouter.deliveries().size()).stream()
            .anyMatch(d -> d.to() == alice && d.payload() instanceof NeoForgePlayerDataPayload));
        // Closes the panel so later tests start with no screen.
        MC.setScreen(null);
    }

    /**
     * Renders the GUI once and returns the drawn strings in draw order.
     */
    private static List<String> hud() {
        return FriendshipNeoForgeClientTest.MC.renderGui().texts().stream().map(t -> t.text()).toList();
    }
}
