/*
 * Wires the NeoForge client: handlers for key, block-entity-renderer and particle registration, a
 * per-tick pipeline, and hooks for render, input and connection events. onClientTick first drains
 * work queued by FriendshipNeoForgeClientState (hand swings, HUD lines and clears), then runs the
 * action camera, the link camera and key handling, in that order. Static fields carry state
 * between ticks: camera entity and perspective saved for restoring, previous button states used to
 * find press and release edges, the queued prank, and the HUD line list drawn by
 * renderFriendshipHud. Logging in resets link state; logging out also clears the prank and the
 * action-camera bookkeeping.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeActionAnimationTracker;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientCache;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeKeyMappings;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeSettingsScreen;
import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeUIScreen;
import cn.dalsatia.friendship.neoforge.client.animation.FriendshipNeoForgeGeoPlayerRendererAccess;
import cn.dalsatia.friendship.neoforge.client.block.FriendshipMemorialBER;
import cn.dalsatia.friendship.neoforge.client.particle.FriendshipParticle;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHandActionPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkControlPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkInventoryOpenPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkSlotSelectPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerActionRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeTeleportRequest;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client half of the NeoForge flavour: key handling, HUD, particles, the memorial renderer and the
 * link controls. Only touched on the physical client. Listener names are all distinct because the
 * event bus registers method references by their single event parameter.
 */
public final class FriendshipNeoForgeClient {
    /** Body yaw to hold while a kick plays; NaN means unlocked. Reset when the action camera ends. */
    public static volatile float KICK_BODY_YAW = Float.NaN;
    /** Whether tutorial HUD lines (tone 7) are shown. */
    public static volatile boolean showTutorials = true;

    /** The prank key waits this long before sending, so a second key in the window cancels it. */
    private static final long PRANK_CHORD_GRACE_MS = 160L;
    /**
     * Caps both the stored HUD list and the number of lines drawn at once.
     */
    private static final int MAX_HUD_LINES = 6;

    /** HUD lines drained from the client state; only touched on the client thread. */
    private static final List<HudLine> HUD_LINES = new ArrayList<>();

    /**
     * Perspective saved when an action or carry camera starts, restored when it stops; null while
     * no such camera runs.
     */
    private static CameraType previousActionPerspective;
    /**
     * Value of cameraActive on the previous tick, so tickActionCamera can tell when the camera
     * starts and when it stops.
     */
    private static boolean wasLocalActionPlaying;
    /**
     * Use-key state on the previous tick, so the carry use action is sent only on the press, not
     * while the key is held.
     */
    private static boolean carryUseKeyDown;
    /**
     * Perspective and camera entity saved when a link begins, put back when it ends.
     */
    private static CameraType previousLinkPerspective;
    private static Entity previousLinkCamera;
    /**
     * Whether the local player was link controller or link target on the previous tick.
     */
    private static boolean wasLinkActive;
    /**
     * Previous-tick button states that turn held buttons into press and release flags in the link
     * payload.
     */
    private static boolean linkAttackDown;
    private static boolean linkUseDown;
    private static boolean linkJumpDown;
    /** Wall-clock deadline: before it the controller is casting, after it input is sent. */
    private static long linkCameraSwitchAtMs;
    /** -1 until the controller's slot has been synced to the target in this link. */
    private static int lastLinkSlot = -1;
    /**
     * Name of the player the queued prank is aimed at; null when no prank is queued.
     */
    private static String pendingPrankTarget;
    /**
     * The prank is sent on the first tick at or after this wall-clock time.
     */
    private static long pendingPrankSendAtMs;

    /**
     * The text is built from the key and its arguments. createdAtMs drives the slide-in and
     * expiresAtMs drives the fade, with Long.MAX_VALUE meaning the line never expires.
     */
    private record HudLine(String key, Component text, int tone, long createdAtMs, long expiresAtMs) {
    }

    private FriendshipNeoForgeClient() {
    }

    /** Loads the client caches (partner info, pair status, pair events, notes) from disk and hooks player rendering. */
    public static void init() {
        // The cache is initialised before any of the loads below read from it.
        FriendshipNeoForgeClientCache.init();
        FriendshipNeoForgeClientCache.loadAll(FriendshipNeoForgeClientState.partnerInfo,
            FriendshipNeoForgeClientState.STATUS_CACHE, FriendshipNeoForgeClientState.EVENTS_CACHE);
        FriendshipNeoForgeClientCache.loadNotes(FriendshipNeoForgeClientState.partnerNotes);
        // The render-player hook is added to the game event bus here, so players are only
        // redirected once init has run.
        NeoForge.EVENT_BUS.addListener(FriendshipNeoForgeClient::onRenderPlayerPre);
    }

    /** The local player started controlling a link: input is sent once the 1.5 s cast is over. */
    public static void initLinkCameraSwitch() {
        // Called at t = 10000 ms, for example, this makes tickLinkClient keep the controller's own
        // third-person view until 11500 ms and start sending input from then on.
        linkCameraSwitchAtMs = System.currentTimeMillis() + 1500L;
    }

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Both mappings must be registered here, or their consumeClick calls in tickKeys never see
        // a click.
        event.register(FriendshipNeoForgeKeyMappings.INTERACT);
        event.register(FriendshipNeoForgeKeyMappings.PRANK);
    }

    public static void onRegisterEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Pairs the memorial block-entity type with FriendshipMemorialBER; the registry entry is
        // resolved at registration time.
        event.registerBlockEntityRenderer(FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL_BE.get(), FriendshipMemorialBER::new);
    }

    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Each particle type is paired with the factory built from its sprite set.
        event.registerSpriteSet(FriendshipNeoForgeRegistries.FRIENDSHIP_HEAD.get(), FriendshipParticle.FactoryFull::new);
        event.registerSpriteSet(FriendshipNeoForgeRegistries.FRIENDSHIP_GREENHART.get(), FriendshipParticle.FactorySimple::new);
        event.registerSpriteSet(FriendshipNeoForgeRegistries.FRIENDSHIP_STAR.get(), FriendshipParticle.FactoryStar::new);
        event.registerSpriteSet(FriendshipNeoForgeRegistries.FRIENDSHIP_WARMLIGHT.get(), FriendshipParticle.FactoryWarmLight::new);
        event.registerSpriteSet(FriendshipNeoForgeRegistries.FRIENDSHIP_AURA.get(), FriendshipParticle.FactoryAura::new);
    }

    /**
     * Order matters: queued network work first, then the action camera before the link camera (so
     * the link's view wins while both run), then the keys.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The request is consumed before the player check, so a request that arrives with no
        // player is dropped, not kept for later.
        if (FriendshipNeoForgeClientState.consumeOpenSettingsRequest() && mc.player != null) {
            mc.setScreen(new FriendshipNeoForgeSettingsScreen(mc.screen));
        }
        // Queued network work is applied first, so the camera and key steps below see this tick's
        // state.
        drainHandActions(mc);
        drainHudLines();
        // Tracker cleanup runs before tickActionCamera reads current() for the local player.
        FriendshipNeoForgeActionAnimationTracker.cleanup();
        tickActionCamera(mc);
        tickLinkClient(mc);
        tickKeys(mc);
    }

    /** The HUD is drawn by the UI screen itself while it is open. */
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Skipped while the UI screen is open, so the HUD is not drawn twice.
        if (Minecraft.getInstance().screen instanceof FriendshipNeoForgeUIScreen) return;
        renderFriendshipHud(event.getGuiGraphics());
    }

    public static void onClientNetworkLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Clears any link left from an earlier connection before the new one starts.
        resetLocalLinkState(Minecraft.getInstance());
    }

    public static void onClientNetworkLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        resetLocalLinkState(Minecraft.getInstance());
        // Logout also drops a queued prank and the action-camera bookkeeping, and NaN unlocks the
        // body yaw.
        clearPendingPrank();
        previousActionPerspective = null;
        wasLocalActionPlaying = false;
        carryUseKeyDown = false;
        KICK_BODY_YAW = Float.NaN;
    }

    /** A partner's note replaces the real name in the name tag, as in the tab list. */
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        String name = player.getName().getString();
        // When displayName returns the name unchanged there is no note, and the tag is left as it
        // is.
        if (FriendshipNeoForgeClientState.displayName(name).equals(name)) return;
        // The whole content is rewritten, so every player name inside it is replaced, not only
        // this player's.
        event.setContent(FriendshipNeoForgeClientState.replacePlayerNamesInComponent(event.getContent()));
    }

    /** While an action plays for this player, or they carry or are carried, GeckoLib draws them instead. */
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        UUID id = player.getUUID();
        if (FriendshipNeoForgeActionAnimationTracker.current(id) == null
            && !FriendshipNeoForgeClientState.isCarrier(id) && !FriendshipNeoForgeClientState.isCarried(id)) return;
        FriendshipNeoForgeGeoPlayerRendererAccess.get().render(player, player.getYRot(), event.getPartialTick(),
            event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        // Cancelling keeps the standard player renderer from drawing the same player again.
        event.setCanceled(true);
    }

    /** While controlling a link, the wheel moves the target's hotbar instead of the controller's. */
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // A non-null target means the local player is controlling a link; only then is the wheel
        // redirected.
        UUID targetId = FriendshipNeoForgeClientState.linkTargetOf(mc.player.getUUID());
        double delta = event.getScrollDeltaY();
        if (targetId == null || delta == 0) return;
        Player target = mc.level.getPlayerByUUID(targetId);
        // Starts from the last synced slot, falling back to the controller's own selection before
        // the first sync.
        int current = lastLinkSlot >= 0 ? lastLinkSlot : mc.player.getInventory().selected;
        // A positive delta steps down one slot and a negative one steps up, wrapping within 0–8.
        // From slot 0 with delta +1 this gives floorMod(-1, 9) = 8; from slot 8 with delta -1 it
        // gives floorMod(9, 9) = 0.
        selectLinkSlot(mc, target, Math.floorMod(current - (int) Math.signum(delta), 9));
        // Cancelled so the controller's own hotbar does not scroll as well.
        event.setCanceled(true);
    }

    public static void renderFriendshipHud(GuiGraphics g) {
        // The border is drawn first, so the messages appear on top of it.
        renderLinkOverlay(g);
        renderHudMessages(g);
    }

    // ---- network work queued by the payload handlers ----

    private static void drainHandActions(Minecraft mc) {
        NeoForgeHandActionPayload payload;
        while ((payload = FriendshipNeoForgeClientState.pollHandAction()) != null) {
            // continue, not break, so payloads that arrive with no level are still drained and
            // thrown away instead of piling up.
            if (mc.level == null) continue;
            Player actor = mc.level.getPlayerByUUID(payload.actor());
            // Hand 0 is the main hand and any other value the off hand; actors not loaded on this
            // client are skipped.
            if (actor != null) actor.swing(payload.hand() == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
        }
    }

    /** Clears first, so a line cleared and re-sent in the same tick stays. */
    private static void drainHudLines() {
        String clearKey;
        while ((clearKey = FriendshipNeoForgeClientState.pollPendingClearHudKey()) != null) {
            // Copied into an effectively final local so the lambda can capture it.
            String key = clearKey;
            HUD_LINES.removeIf(line -> line.key().equals(key));
        }
        FriendshipNeoForgeClientState.HudLine line;
        while ((line = FriendshipNeoForgeClientState.pollHudLine()) != null) {
            // The argument list is turned into an array for the varargs of upsertHudLine.
            upsertHudLine(line.key(), line.tone(), line.expiresAtMs(), line.args().toArray());
        }
    }

    /** Keys are unique: an update keeps the line's place and creation time. The oldest line goes past six. */
    private static void upsertHudLine(String key, int tone, long expiresAtMs, Object... args) {
        // The component is rebuilt on every call, so an update also picks up new arguments.
        Component text = Component.translatable(key, args);
        for (int i = 0; i < HUD_LINES.size(); i++) {
            HudLine old = HUD_LINES.get(i);
            if (old.key().equals(key)) {
                HUD_LINES.set(i, new HudLine(key, text, tone, old.createdAtMs(), expiresAtMs));
                return;
            }
        }
        // A new key is appended with the current time as its creation time. If the list then holds
        // seven lines, index 0, the oldest appended, is removed to get back to six.
        HUD_LINES.add(new HudLine(key, text, tone, System.currentTimeMillis(), expiresAtMs));
        while (HUD_LINES.size() > MAX_HUD_LINES) HUD_LINES.remove(0);
    }

    // ---- keys ----

    private static void tickKeys(Minecraft mc) {
        // Set when interact acted as the carry interact this tick, so the use-key check below does
        // not also send action 2 for the same tick.
        boolean sentCarryInteract = false;
        // Spectating, then link, then Shift (teleport), then carrying, then the aimed action.
        while (FriendshipNeoForgeKeyMappings.INTERACT.consumeClick()) {
            UUID self = mc.player != null ? mc.player.getUUID() : null;
            // Spectating: link state is reset locally and action 0 is sent with an empty target
            // name.
            if (self != null && mc.player.isSpectator()) {
                clearPendingPrank();
                resetLocalLinkState(mc);
                PacketDistributor.sendToServer(new NeoForgePlayerActionRequest("", 0));
            } else if (self != null && (FriendshipNeoForgeClientState.isLinkController(self) || FriendshipNeoForgeClientState.isLinkTarget(self))) {
                clearPendingPrank();
                PacketDistributor.sendToServer(new NeoForgePlayerActionRequest("", 0));
            } else if (isShiftDown(mc)) {
                clearPendingPrank();
                PacketDistributor.sendToServer(new NeoForgeTeleportRequest());
            } else if (self != null && FriendshipNeoForgeClientState.isCarrier(self)) {
                clearPendingPrank();
                PacketDistributor.sendToServer(new NeoForgePlayerActionRequest("", 0));
                sentCarryInteract = true;
            } else {
                clearPendingPrank();
                // With action 0, sendTargetedAction never opens the panel, so interact at nothing
                // sends nothing.
                sendTargetedAction(mc, 0, true);
            }
        }
        // The use key sends action 2 only on the tick it goes down while carrying with no screen.
        boolean useDown = mc.options.keyUse.isDown();
        // Needs the use key on its press tick, no open screen, and the local player carrying.
        if (!sentCarryInteract && useDown && !carryUseKeyDown && mc.screen == null
            && mc.player != null && FriendshipNeoForgeClientState.isCarrier(mc.player.getUUID())) {
            PacketDistributor.sendToServer(new NeoForgePlayerActionRequest("", 2));
        }
        // Stored every tick, so a held use key sends action 2 only once.
        carryUseKeyDown = useDown;
        while (FriendshipNeoForgeKeyMappings.PRANK.consumeClick()) {
            UUID self = mc.player != null ? mc.player.getUUID() : null;
            // While linked, the prank key only drops a pending prank.
            if (self != null && (FriendshipNeoForgeClientState.isLinkController(self) || FriendshipNeoForgeClientState.isLinkTarget(self))) {
                clearPendingPrank();
            } else if (isShiftDown(mc)) {
                // Shift+prank sends at once and never opens the panel.
                clearPendingPrank();
                sendTargetedAction(mc, 1, false);
            } else {
                // A new press aimed at a player overwrites the queued target and restarts the
                // window.
                queuePrankAction(mc);
            }
        }
        // Flushed after both loops, so an interact click in this tick has already cleared the
        // prank before it could be sent.
        flushPendingPrank(mc);
    }

    private static boolean isShiftDown(Minecraft mc) {
        // The raw window handle is used to read the physical Shift keys directly; either the left
        // or right key counts.
        long window = mc.getWindow().getWindow();
        return InputConstants.isKeyDown(window, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(window, InputConstants.KEY_RSHIFT);
    }

    /**
     * Aiming at oneself sends nothing; a player is sent by name, another entity by UUID (prank
     * only). With nothing aimed, only the prank may open the panel, and only with no screen open.
     */
    private static void sendTargetedAction(Minecraft mc, int action, boolean openPanelWithoutTarget) {
        if (mc.player == null || mc.level == null) return;
        if (mc.hitResult instanceof EntityHitResult hit) {
            Entity target = hit.getEntity();
            if (target instanceof Player player) {
                // Aiming at oneself sends nothing.
                if (player != mc.player) PacketDistributor.sendToServer(new NeoForgePlayerActionRequest(player.getName().getString(), action));
            } else if (action == 1) {
                // A non-player entity is sent by UUID string, and only for the prank; interact at
                // one sends nothing.
                PacketDistributor.sendToServer(new NeoForgePlayerActionRequest(target.getUUID().toString(), 1));
            }
            // Any entity hit returns here, so the panel never opens while aiming at an entity.
            return;
        }
        if (openPanelWithoutTarget && action == 1 && mc.screen == null) openPanel(mc);
    }

    /** A prank at a player waits for the grace window; other entities are sent at once. */
    private static void queuePrankAction(Minecraft mc) {
        if (mc.player == null || mc.level == null) return;
        if (mc.hitResult instanceof EntityHitResult hit) {
            Entity target = hit.getEntity();
            if (target instanceof Player player) {
                // Aiming at oneself neither queues a prank nor clears one that is already pending.
                if (player == mc.player) return;
                pendingPrankTarget = player.getName().getString();
                // A press at t = 1000 ms is sent on the first tick at or after 1160 ms unless
                // something clears it first.
                pendingPrankSendAtMs = System.currentTimeMillis() + PRANK_CHORD_GRACE_MS;
                return;
            }
            clearPendingPrank();
            PacketDistributor.sendToServer(new NeoForgePlayerActionRequest(target.getUUID().toString(), 1));
            return;
        }
        clearPendingPrank();
        // No entity aimed: the panel opens, but only when no screen is already open.
        if (mc.screen == null) openPanel(mc);
    }

    private static void openPanel(Minecraft mc) {
        mc.setScreen(new FriendshipNeoForgeUIScreen());
        // The screen opens at once, and the data it shows is requested from the server.
        PacketDistributor.sendToServer(new NeoForgePlayerDataRequest());
    }

    private static void flushPendingPrank(Minecraft mc) {
        // With no player or level the prank stays queued and is not dropped; logout clears it.
        if (pendingPrankTarget == null || mc.player == null || mc.level == null) return;
        if (System.currentTimeMillis() < pendingPrankSendAtMs) return;
        PacketDistributor.sendToServer(new NeoForgePlayerActionRequest(pendingPrankTarget, 1));
        // Cleared after sending, so the prank goes out exactly once.
        clearPendingPrank();
    }

    private static void clearPendingPrank() {
        pendingPrankTarget = null;
        pendingPrankSendAtMs = 0L;
    }

    // ---- action camera ----

    /** Slick (action 5) and kicked (6, -2) force a view and lock keys; carrying forces third person once. */
    private static void tickActionCamera(Minecraft mc) {
        var state = mc.player != null ? FriendshipNeoForgeActionAnimationTracker.current(mc.player.getUUID()) : null;
        // Slick is recognised by action 5 or its animation name; kicked by action 6, action -2 or
        // its animation name.
        boolean isSlick = state != null && (state.action() == 5 || "animation.friendship_slick".equals(state.animationName()));
        boolean isKicked = state != null
            && (state.action() == 6 || "animation.friendship_kicked".equals(state.animationName()) || state.action() == -2);
        boolean kickPlaying = isSlick || isKicked;
        boolean carryPlaying = mc.player != null
            && (FriendshipNeoForgeClientState.isCarrier(mc.player.getUUID()) || FriendshipNeoForgeClientState.isCarried(mc.player.getUUID()));
        boolean cameraActive = kickPlaying || carryPlaying;
        if (cameraActive) {
            // On the first active tick the perspective is saved. A carry forces third person only
            // here, so the player may change view later in the carry.
            if (!wasLocalActionPlaying) {
                previousActionPerspective = mc.options.getCameraType();
                if (carryPlaying) mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
            // Slick and kicked re-apply their view every tick, so switching perspective does
            // nothing while they play.
            if (isSlick && mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            } else if (isKicked && mc.options.getCameraType() != CameraType.THIRD_PERSON_FRONT) {
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            }
            if (kickPlaying) {
                // NaN leaves the body yaw free.
                if (mc.player != null && !Float.isNaN(KICK_BODY_YAW)) {
                    // Setting both the current and previous body yaw stops the model from
                    // interpolating toward the locked value.
                    mc.player.yBodyRot = KICK_BODY_YAW;
                    mc.player.yBodyRotO = KICK_BODY_YAW;
                }
                // The keys are released every tick, so holding movement, jump, attack or use has
                // no effect during a kick.
                releaseKeys(mc.options.keyUp, mc.options.keyLeft, mc.options.keyDown, mc.options.keyRight,
                    mc.options.keyJump, mc.options.keySprint, mc.options.keyAttack, mc.options.keyUse, mc.options.keyPickItem);
            }
        } else if (wasLocalActionPlaying) {
            // On the first inactive tick the saved perspective is restored, but only if it differs
            // from the current one.
            if (previousActionPerspective != null && mc.options.getCameraType() != previousActionPerspective) {
                mc.options.setCameraType(previousActionPerspective);
            }
            previousActionPerspective = null;
            KICK_BODY_YAW = Float.NaN;
        }
        // Recorded last, so the next tick can tell whether the camera started or stopped.
        wasLocalActionPlaying = cameraActive;
    }

    private static void releaseKeys(net.minecraft.client.KeyMapping... keys) {
        for (net.minecraft.client.KeyMapping key : keys) key.setDown(false);
    }

    // ---- link control ----

    /**
     * Both sides show the link hint. The controller first watches itself cast in third person,
     * then sees through the target in first person and sends its input every tick.
     */
    private static void tickLinkClient(Minecraft mc) {
        // Without a player or level the active flag is cleared, but the saved camera and
        // perspective are not restored here.
        if (mc.player == null || mc.level == null) {
            wasLinkActive = false;
            return;
        }
        UUID self = mc.player.getUUID();
        boolean controlling = FriendshipNeoForgeClientState.isLinkController(self);
        boolean targeted = FriendshipNeoForgeClientState.isLinkTarget(self);
        if (!controlling && !targeted) {
            // The link just ended: the saved camera entity and perspective are restored, and the
            // edge flags and slot sync are reset.
            if (wasLinkActive) {
                if (previousLinkCamera != null) mc.setCameraEntity(previousLinkCamera);
                if (previousLinkPerspective != null) mc.options.setCameraType(previousLinkPerspective);
                previousLinkCamera = null;
                previousLinkPerspective = null;
                linkAttackDown = linkUseDown = linkJumpDown = false;
                lastLinkSlot = -1;
            }
            wasLinkActive = false;
            return;
        }
        // The link just began on either side: the current camera entity and perspective are saved
        // for restoring later.
        if (!wasLinkActive) {
            previousLinkCamera = mc.getCameraEntity();
            previousLinkPerspective = mc.options.getCameraType();
        }
        wasLinkActive = true;
        // The HUD line below uses tone 5 and expires at now + 1000 ms; re-sent every tick, it
        // keeps only its creation time.
        long now = System.currentTimeMillis();
        // Re-sent every tick with the 1 s minimum life, so it lingers about 1.5 s after the link.
        upsertHudLine(controlling ? "message.friendship.link_overlay_controller" : "message.friendship.link_overlay_target",
            5, now + 1000L);
        // The target only gets the HUD line; its camera and input stay untouched.
        if (!controlling) return;

        UUID targetId = FriendshipNeoForgeClientState.linkTargetOf(self);
        Player target = targetId == null ? null : mc.level.getPlayerByUUID(targetId);
        // If the target is not loaded on this client, camera and input handling are skipped for
        // the tick.
        if (target == null) return;
        // With linkCameraSwitchAtMs = 11500, at now = 11000 the camera stays on the controller in
        // third person, and from 11500 it moves to the target in first person. After a reset the
        // deadline is 0, so casting is false at once.
        boolean casting = now < linkCameraSwitchAtMs;
        Entity camera = casting ? mc.player : target;
        CameraType view = casting ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON;
        if (mc.getCameraEntity() != camera) mc.setCameraEntity(camera);
        if (mc.options.getCameraType() != view) mc.options.setCameraType(view);
        if (casting) {
            // A button still held when control begins then counts as a fresh press.
            linkAttackDown = linkUseDown = linkJumpDown = false;
            return;
        }
        boolean attackDown = mc.mouseHandler.isLeftPressed();
        boolean useDown = mc.mouseHandler.isRightPressed();
        boolean jumpDown = mc.options.keyJump.isDown();
        float yaw = mc.player.getYRot();
        float pitch = mc.player.getXRot();
        // The controller's look is copied onto the local copy of the target, so the first-person
        // view turns at once; the same yaw and pitch also go in the payload.
        target.setYRot(yaw);
        target.setXRot(pitch);
        target.setYHeadRot(yaw);
        target.yBodyRot = yaw;
        // On the first tick after the cast, the controller's selection is set to the target's
        // slot, so the comparison further down does not see a false change.
        if (lastLinkSlot < 0) {
            lastLinkSlot = target.getInventory().selected;
            mc.player.getInventory().selected = lastLinkSlot;
        }
        // Fields: movement held states; jump only on its press tick; sneak held; then attack and
        // use each as pressed-this-tick, held and released-this-tick; then yaw and pitch. Attack
        // pressed now but not last tick gives (true, true, false), and released on the next tick
        // gives (false, false, true).
        PacketDistributor.sendToServer(new NeoForgeLinkControlPayload(
            mc.options.keyUp.isDown(), mc.options.keyDown.isDown(), mc.options.keyLeft.isDown(), mc.options.keyRight.isDown(),
            jumpDown && !linkJumpDown, mc.options.keyShift.isDown(),
            attackDown && !linkAttackDown, attackDown, !attackDown && linkAttackDown,
            useDown && !linkUseDown, useDown, !useDown && linkUseDown, yaw, pitch));
        // Stored after sending, so the next tick's press and release flags compare against this
        // tick.
        linkAttackDown = attackDown;
        linkUseDown = useDown;
        linkJumpDown = jumpDown;
        // Each number-key click picks that slot on both players.
        for (int i = 0; i < 9; i++) {
            while (mc.options.keyHotbarSlots[i].consumeClick()) selectLinkSlot(mc, target, i);
        }
        int selected = mc.player.getInventory().selected;
        // Any other change to the controller's selected slot is mirrored to the target and the
        // server.
        if (selected >= 0 && selected <= 8 && selected != lastLinkSlot) selectLinkSlot(mc, target, selected);
        // Each inventory-key click is consumed and sent as a link inventory request.
        while (mc.options.keyInventory.consumeClick()) {
            PacketDistributor.sendToServer(new NeoForgeLinkInventoryOpenPayload());
        }
        // Last, so released keys were still reported this tick.
        releaseKeys(mc.options.keyDrop, mc.options.keySwapOffhand, mc.options.keyChat, mc.options.keySprint,
            mc.options.keyPickItem, mc.options.keyAttack, mc.options.keyUse);
    }

    private static void selectLinkSlot(Minecraft mc, Player target, int slot) {
        // Slots outside 0–8 are ignored.
        if (slot < 0 || slot > 8) return;
        lastLinkSlot = slot;
        if (mc.player != null) mc.player.getInventory().selected = slot;
        // The target's slot is set locally at once, and the payload below tells the server.
        if (target != null) target.getInventory().selected = slot;
        PacketDistributor.sendToServer(new NeoForgeLinkSlotSelectPayload(slot));
    }

    /** Forgets every link locally and puts the camera back on the local player. */
    private static void resetLocalLinkState(Minecraft mc) {
        // Link states are cleared first, so the next tickLinkClient sees no link and does not save
        // this camera again.
        FriendshipNeoForgeClientState.clearLinkStates();
        if (mc.player != null) mc.setCameraEntity(mc.player);
        if (previousLinkPerspective != null) mc.options.setCameraType(previousLinkPerspective);
        previousLinkCamera = null;
        previousLinkPerspective = null;
        wasLinkActive = false;
        linkAttackDown = linkUseDown = linkJumpDown = false;
        lastLinkSlot = -1;
        // A zero deadline means a link that starts before initLinkCameraSwitch is called gets no
        // cast delay.
        linkCameraSwitchAtMs = 0L;
    }

    // ---- HUD ----

    /** A two-band translucent border on all four edges while linked (either side). */
    private static void renderLinkOverlay(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        UUID self = mc.player.getUUID();
        if (!FriendshipNeoForgeClientState.isLinkController(self) && !FriendshipNeoForgeClientState.isLinkTarget(self)) return;
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        // Outer band: 4 px along each edge. Inner band: 3 px just inside it, from 4 to 7 px in.
        int outer = 0xAA60FFE0;
        int inner = 0x6635AAFF;
        g.fill(0, 0, w, 4, outer);
        g.fill(0, h - 4, w, h, outer);
        g.fill(0, 0, 4, h, outer);
        g.fill(w - 4, 0, w, h, outer);
        g.fill(4, 4, w - 4, 7, inner);
        g.fill(4, h - 7, w - 4, h - 4, inner);
        g.fill(4, 4, 7, h - 4, inner);
        g.fill(w - 7, 4, w - 4, h - 4, inner);
    }

    /**
     * The newest six visible lines, top-down, each sliding in from the right over 400 ms and
     * fading over 500 ms after expiry (permanent lines and tones 4, 5, 7, 8 do neither). Tone 7
     * is skipped while tutorials are off; the column moves right while in a voice group.
     */
    private static void renderHudMessages(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        long now = System.currentTimeMillis();
        // Timed lines are dropped 500 ms after expiry, once their fade is over; a line expiring at
        // 10000 ms is removed from 10500 ms. Permanent lines stay.
        HUD_LINES.removeIf(line -> line.expiresAtMs() != Long.MAX_VALUE && line.expiresAtMs() + 500L <= now);
        List<HudLine> lines = new ArrayList<>(HUD_LINES);
        UUID self = mc.player.getUUID();
        // The carry hints are built fresh each frame and never stored; Long.MAX_VALUE keeps them
        // from sliding or fading.
        if (FriendshipNeoForgeClientState.isCarrier(self)) {
            lines.add(new HudLine("message.friendship.hint_carrying", Component.translatable("message.friendship.hint_carrying"), 0, now, Long.MAX_VALUE));
        } else if (FriendshipNeoForgeClientState.isCarried(self)) {
            lines.add(new HudLine("message.friendship.hint_carried", Component.translatable("message.friendship.hint_carried"), 2, now, Long.MAX_VALUE));
        }
        List<HudLine> visible = new ArrayList<>();
        for (HudLine line : lines) {
            // Tone 7 lines are left out while tutorials are off.
            if (line.createdAtMs() <= now + 500L && (showTutorials || line.tone() != 7)) visible.add(line);
        }
        // Keeps the last six; with eight visible lines this is subList(2, 8).
        visible = visible.subList(Math.max(0, visible.size() - MAX_HUD_LINES), visible.size());
        // The column starts at x = 48 instead of 8 while in a voice group.
        int baseX = FriendshipNeoForgeClientState.voiceInGroup ? 48 : 8;
        int lineHeight = 16;
        for (int i = 0; i < visible.size(); i++) {
            HudLine line = visible.get(i);
            // Rows are 19 px apart from y = 10, so row 0 is at 10 and row 1 at 29.
            int rowY = 10 + i * (lineHeight + 3);
            boolean noAnim = line.expiresAtMs() == Long.MAX_VALUE || line.tone() == 4 || line.tone() == 5 || line.tone() == 7 || line.tone() == 8;
            int slideOffset = 0;
            int alpha = 255;
            if (!noAnim) {
                // The slide starts 300 px to the right and shrinks to 0 over 400 ms: 300 at
                // creation, 150 after 200 ms, 0 from 400 ms on.
                slideOffset = (int) (300.0f * (1.0f - Math.min(1.0f, (now - line.createdAtMs()) / 400.0f)));
                long timeLeft = line.expiresAtMs() - now;
                // After expiry, alpha falls linearly over 500 ms; 250 ms past expiry gives 255 ×
                // 0.5 = 127.
                if (timeLeft <= 0) alpha = (int) Math.max(0.0f, 255.0f * (1.0f - -timeLeft / 500.0f));
            }
            // A fully faded line is skipped instead of drawn at alpha 0.
            if (alpha <= 0) continue;
            int accent = hudColor(line.tone());
            Component text = Component.literal(hudIcon(line.tone()) + " ").append(line.text());
            int boxX = baseX + slideOffset;
            int boxW = Math.min(280, mc.font.width(text) + 34);
            // Background, top accent line and text all scale their alpha with the fade; the 3 px
            // accent strip on the left is drawn fully opaque.
            g.fill(boxX, rowY, boxX + boxW, rowY + lineHeight, ((int) (0x9A * alpha / 255.0f) << 24) | 0x202124);
            g.fill(boxX, rowY, boxX + boxW, rowY + 1, ((int) (0x44 * alpha / 255.0f) << 24) | (accent & 0xFFFFFF));
            g.fill(boxX, rowY, boxX + 3, rowY + lineHeight, 0xFF000000 | accent);
            g.drawString(mc.font, text, boxX + 10, rowY + 3, ((alpha & 0xFF) << 24) | (accent & 0xFFFFFF));
        }
    }

    /**
     * Tone 8 has an empty icon but still gets the trailing space; unknown tones fall back to a
     * bullet.
     */
    private static String hudIcon(int tone) {
        return switch (tone) {
            case 0 -> "ℹ";
            case 1 -> "✔";
            case 2 -> "⚠";
            case 3 -> "✘";
            case 4 -> "✦";
            case 5 -> "⇌";
            case 6 -> "🔥";
            case 7 -> "✿";
            case 8 -> "";
            case 9 -> "♪";
            default -> "●";
        };
    }

    /**
     * Tone 0 and unknown tones share the default colour.
     */
    private static int hudColor(int tone) {
        return switch (tone) {
            case 1 -> 0x7DFF9A;
            case 2 -> 0xFFD45C;
            case 3 -> 0xFF6A6A;
            case 4 -> 0xD68DFF;
            case 5 -> 0x66F3FF;
            case 6 -> 0xFFAA44;
            case 7 -> 0x88CCFF;
            case 8 -> 0xFF88AA;
            case 9 -> 0x66CCFF;
            default -> 0xE8E8E8;
        };
    }
}
