/*
 * Mod entry point that NeoForge builds with the mod event bus. The constructor loads config,
 * attaches the block, item, block entity and particle registers to the mod bus, and hooks
 * networking registration. It then subscribes the server-side game event handlers and command
 * registration on the global NeoForge bus. On a physical client only, it also starts GeckoLib and
 * the client module, and adds key mapping, renderer, particle provider, tick, GUI, login, logout,
 * name tag and scroll handlers.
 */
package cn.dalsatia.friendship.neoforge;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.GeckoLibClient;

@Mod("friendship")
public final class FriendshipNeoForge {
    public static final Logger LOGGER = LoggerFactory.getLogger("friendship");

    public FriendshipNeoForge(IEventBus modEventBus) {
        FriendshipNeoForgeConfig.load();
        // Deferred registers have to be attached to the mod bus during construction; attaching
        // them later would miss the registry events.
        FriendshipNeoForgeRegistries.BLOCKS.register(modEventBus);
        FriendshipNeoForgeRegistries.ITEMS.register(modEventBus);
        FriendshipNeoForgeRegistries.BLOCK_ENTITIES.register(modEventBus);
        FriendshipNeoForgeRegistries.PARTICLES.register(modEventBus);
        // Payload registration is a mod-bus event, unlike the gameplay events below, which go to
        // NeoForge.EVENT_BUS.
        modEventBus.addListener(FriendshipNeoForgeNetworking::register);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeEvents::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeEvents::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeEvents::onPlayerRespawn);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeEvents::onStartTracking);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeEvents::onServerStopping);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeEvents::onLivingDamagePre);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeEvents::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeCommands::register);
        // Checked against the physical side so a dedicated server never runs the client setup.
        if (FMLEnvironment.dist.isClient()) {
            GeckoLibClient.init();
            FriendshipNeoForgeClient.init();
            modEventBus.addListener(FriendshipNeoForgeClient::onRegisterKeyMappings);
            modEventBus.addListener(FriendshipNeoForgeClient::onRegisterEntityRenderers);
            modEventBus.addListener(FriendshipNeoForgeClient::onRegisterParticleProviders);
            NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeClient::onClientTick);
            NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeClient::onRenderGui);
            NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeClient::onClientNetworkLoggingIn);
            NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeClient::onClientNetworkLoggingOut);
            NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeClient::onRenderNameTag);
            NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeClient::onMouseScroll);
        }
        LOGGER.info("Friendship NeoForge bootstrap loaded");
    }
}
