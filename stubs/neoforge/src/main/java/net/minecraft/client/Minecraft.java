// Stand-in for Minecraft's Minecraft (the client), not the real game: only what this mod calls.
package net.minecraft.client;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.blaze3d.platform.Window;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PayloadRouter;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The one local client. The host logs it in with connect(serverPlayer) (posts LoggingIn), drives
 * it with tick (syncs from the server, then ClientTickEvent.Pre, the screen's tick, Post),
 * renderGui (posts RenderGuiEvent.Post, returns the graphics with what was drawn), renderScreen,
 * scroll, setScreen and the key/mouse state (KeyMapping.click/set, InputConstants.setKeyDown,
 * mouseHandler.setButton), and aims with hitResult.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private ResourceManager resourceManager = ResourceManager.classpathAssets();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private MinecraftServer singleplayerServer;
    private Entity cameraEntity;
    private ServerPlayer self;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Host side: the client of this server player joins (an integrated server). Builds the client
     * level, local player and tab list, routes server-to-client payloads for this player to the
     * mod's client handlers and sends client payloads as this player; posts LoggingIn.
     */
    public void connect(ServerPlayer self) {
        this.self = self;
        this.singleplayerServer = self.getServer();
        this.connection = new ClientPacketListener();
        this.level = new ClientLevel();
        this.player = new LocalPlayer(level, self.getGameProfile());
        this.player.setPos(self.getX(), self.getY(), self.getZ());
        level.addFreshEntity(player);
        this.cameraEntity = player;
        this.gameMode = new MultiPlayerGameMode();
        PayloadRouter.setLocalPlayer(self);
        PayloadRouter.setClientHook((to, decoded, registration) -> {
            if (player != null && to.getUUID().equals(player.getUUID())) registration.handle(decoded, PayloadRouter.contextFor(player));
        });
        syncWithServer();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    /** Host side: the local player leaves; posts LoggingOut, closes the screen and forgets the world. */
    public void disconnect() {
        LocalPlayer old = player;
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(old));
        PayloadRouter.setClientHook(null);
        PayloadRouter.setLocalPlayer(null);
        self = null;
        connection = null;
        level = null;
        player = null;
        cameraEntity = null;
        hitResult = null;
        gameMode = null;
        singleplayerServer = null;
    }

    /**
     * What the client learns from the server each tick: the other players of its level (as
     * RemotePlayers, with position and view) and the tab list; its own position and game mode.
     */
    private void syncWithServer() {
        if (self == null || level == null) return;
        player.setPos(self.getX(), self.getY(), self.getZ());
        gameMode.setLocalMode(self.gameMode.getGameModeForPlayer());
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer other : self.getServer().getPlayerList().getPlayers()) {
            online.add(other.getUUID());
            if (connection.getPlayerInfo(other.getUUID()) == null) connection.putPlayerInfo(other.getUUID(), new PlayerInfo(other.getGameProfile()));
            if (other == self || other.level() != self.level()) continue;
            Player remote = level.getPlayerByUUID(other.getUUID());
            if (remote == null) {
                remote = new RemotePlayer(level, other.getGameProfile());
                level.addFreshEntity(remote);
            }
            remote.setPos(other.getX(), other.getY(), other.getZ());
            remote.setYRot(other.getYRot());
            remote.setXRot(other.getXRot());
        }
        for (Player p : level.players()) {
            if (p != player && !online.contains(p.getUUID())) level.removeEntity(p);
        }
        for (PlayerInfo info : List.copyOf(connection.getOnlinePlayers())) {
            if (!online.contains(info.getProfile().getId())) connection.putPlayerInfo(info.getProfile().getId(), null);
        }
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void tick() {
        syncWithServer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws the HUD (RenderGuiEvent.Post listeners) into fresh graphics and returns them. */
    public GuiGraphics renderGui() {
        GuiGraphics graphics = new GuiGraphics(this);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }

    /** Draws the open screen (if any) into fresh graphics and returns them. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(this);
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    /** The mouse wheel: a screen gets it; otherwise a scroll event, and if not cancelled the hotbar moves. */
    public void scroll(double delta) {
        if (screen != null) {
            screen.mouseScrolled(0, 0, 0, delta);
            return;
        }
        InputEvent.MouseScrollingEvent event = NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, delta));
        if (event.isCanceled() || player == null || delta == 0) return;
        int slot = player.getInventory().selected - (int) Math.signum(delta);
        player.getInventory().selected = Math.floorMod(slot, 9);
    }

    private boolean startAttack() {
        return hitResult != null;
    }

    private void continueAttack(boolean attacking) {
    }

    private void startUseItem() {
    }

    public MinecraftSessionService getMinecraftSessionService() {
        return sessionService;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Host side: where client resources (assets) are read from. */
    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** Host side: the multiplayer server entry the client joined (null in single player). */
    public void setCurrentServer(ServerData currentServer) {
        this.currentServer = currentServer;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }
}
