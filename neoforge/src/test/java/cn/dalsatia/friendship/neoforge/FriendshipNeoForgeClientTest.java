package cn.dalsatia.friendship.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeKeyMappings;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeUIScreen;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHudMessagePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataPayload;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.PayloadRouter;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client half built on the stand-ins: one server, Alice's client is the local one. */
class FriendshipNeoForgeClientTest {
    @TempDir
    static Path dir;
    static IEventBus modBus;
    static ServerPlayer alice;
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        FMLPaths.setGameDir(dir);
        FMLEnvironment.dist = Dist.CLIENT;
        PayloadRouter.reset();
        modBus = BusBuilder.builder().build();
        new FriendshipNeoForge(modBus);
        RegisterEvent.postAll(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        server.start();
        alice = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Alice"));
        server.getPlayerList().placeNewPlayer(alice);
        MC.connect(alice);
    }

    @Test
    void registersKeysParticlesAndMemorialRenderer() {
        List<String> keys = modBus.post(new RegisterKeyMappingsEvent()).getMappings().stream().map(KeyMapping::getName).toList();
        assertEquals(List.of("key.friendship.interact", "key.friendship.prank"), keys);
        assertEquals(5, modBus.post(new RegisterParticleProvidersEvent()).getProviders().size());
        var renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers()).getBlockEntityRenderers();
        assertTrue(renderers.containsKey(FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL_BE.get()));
    }

    @Test
    void hudMessageReachingTheClientIsDrawnAndTutorialsHideTone7() {
        MC.setScreen(null);
        PacketDistributor.sendToPlayer(alice, new NeoForgeHudMessagePayload("message.friendship.link_started", 1, 100, List.of("Bob")));
        PacketDistributor.sendToPlayer(alice, new NeoForgeHudMessagePayload("message.friendship.link_stopped", 7, 100, List.of()));
        MC.tick();
        FriendshipNeoForgeClient.showTutorials = false;
        List<String> shown = hud();
        FriendshipNeoForgeClient.showTutorials = true;
        assertEquals(List.of("✔ You linked with Bob"), shown);
        assertEquals(2, hud().size());
        // A zero duration clears the line.
        PacketDistributor.sendToPlayer(alice, new NeoForgeHudMessagePayload("message.friendship.link_started", 1, 0, List.of()));
        MC.tick();
        assertEquals(1, hud().size());
    }

    @Test
    void prankWithNothingAimedOpensThePanelAndRequestsPlayerData() {
        MC.setScreen(null);
        MC.hitResult = null;
        int before = PayloadRouter.deliveries().size();
        KeyMapping.click(FriendshipNeoForgeKeyMappings.PRANK.getKey());
        MC.tick();
        assertInstanceOf(FriendshipNeoForgeUIScreen.class, MC.screen);
        assertTrue(PayloadRouter.deliveries().subList(before, PayloadRouter.deliveries().size()).stream()
            .anyMatch(d -> d.to() == alice && d.payload() instanceof NeoForgePlayerDataPayload));
        MC.setScreen(null);
    }

    private static List<String> hud() {
        return FriendshipNeoForgeClientTest.MC.renderGui().texts().stream().map(t -> t.text()).toList();
    }
}
