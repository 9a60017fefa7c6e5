/*
 * Starts the Fabric mod's server and client entry points once per JVM through
 * FabricTestGame.client, then inspects the client-side registrations and runs one round trip. The
 * first test reads what the client entry point registered: two key bindings, a global receiver for
 * each server-to-client payload type, a factory for each friendship particle, and the memorial
 * block entity renderer. The second test makes a server player the local client, taps the prank
 * key, and then renders the HUD after the server sends a HUD message.
 */
package cn.dalsatia.friendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.block.FriendshipMemorialBER;
import cn.dalsatia.friendship.client.particle.FriendshipHeadParticle;
import cn.dalsatia.friendship.client.screen.FriendshipUIScreen;
import cn.dalsatia.friendship.network.HudMessagePayload;
import cn.dalsatia.friendship.network.PlayerDataPayload;
import cn.dalsatia.friendship.registry.ModBlocks;
import cn.dalsatia.friendship.registry.ModParticles;
import java.util.List;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadRouter;
import net.minecraft.class_2400;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_5614;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the server side, then the client entry point, and checks what the client registered and that it answers. */
class FriendshipClientStartTest {
    @BeforeAll
    static void start() throws Exception {
        FabricTestGame.client();
    }

    @Test
    void registersKeysReceiversParticlesAndMemorialRenderer() {
        // Each key name with its default code, in registration order.
        assertEquals(List.of("key.friendship.interact=88", "key.friendship.prank=90"),
                KeyBindingHelper.registered().stream().map(k -> k.method_1431() + "=" + k.code()).toList());
        assertEquals(14, ClientPlayNetworking.getGlobalReceivers().size());
        // The receiver set equals the set of S2C codec ids, so every payload the server can send
        // has a receiver and no receiver is extra.
        assertEquals(PayloadTypeRegistry.playS2C().codecs().keySet(), ClientPlayNetworking.getGlobalReceivers());
        for (class_2400 type : List.of(ModParticles.FRIENDSHIP_HEAD, ModParticles.FRIENDSHIP_GREENHART, ModParticles.FRIENDSHIP_STAR,
                ModParticles.FRIENDSHIP_WARMLIGHT, ModParticles.FRIENDSHIP_AURA)) {
            // Each of the five particle types gets the same particle class from its factory.
            assertInstanceOf(FriendshipHeadParticle.class,
                    ParticleFactoryRegistry.getInstance().get(type).method_3090(type, null, 0, 64, 0, 0, 0, 0));
        }
        class_5614<?> factory = BlockEntityRendererRegistry.get(ModBlocks.FRIENDSHIP_MEMORIAL_BE);
        // The renderer factory builds a FriendshipMemorialBER from a context made with a new
        // class_327.
        assertInstanceOf(FriendshipMemorialBER.class, factory.create(new class_5614.class_5615(new class_327())));
    }

    @Test
    void prankKeyOpensTheScreenAndServerRepliesReachTheClient() throws Exception {
        MinecraftServer server = FabricTestGame.server();
        class_3222 alice = server.join("Alice");
        class_310 client = class_310.method_1551();
        class_638 world = new class_638(server.method_30002().method_27983());
        client.joinWorld(world, new class_746(world, alice.method_7334()), server, null);
        // Cleared so that the check below sees only payloads delivered after the key press.
        PayloadRouter.delivered.clear();

        class_304.byName("key.friendship.prank").tap();
        // One client tick handles the tapped key. Afterwards the friendship screen is open and a
        // PlayerDataPayload has been delivered.
        client.tick();
        assertInstanceOf(FriendshipUIScreen.class, client.field_1755);
        assertTrue(PayloadRouter.delivered.stream().anyMatch(d -> d.payload() instanceof PlayerDataPayload));

        client.method_1507(null);
        ServerPlayNetworking.send(alice, new HudMessagePayload("message.friendship.hint_carried", 2, 100, List.of()));
        class_332 ctx = new class_332();
        // Firing the HUD callback draws into ctx. The first drawn text ends with the hint's
        // English text, which shows the server payload reached the client HUD.
        HudRenderCallback.EVENT.invoker().onHudRender(ctx, new class_9779(0));
        assertTrue(ctx.drawnText().get(0).text().endsWith("You are being carried"), ctx.drawnText().toString());
        // The client leaves and the server stops so that later tests start from a server of their
        // own.
        client.leaveWorld();
        server.stop();
    }
}
