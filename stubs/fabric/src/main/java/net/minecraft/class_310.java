// Stand-in for Minecraft's MinecraftClient (class_310), not the real game: the one local client and what this mod reads from it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static class_310 instance;

    /** player: the local player, null when not in a world */
    public class_746 field_1724;
    /** world: the client world, null when not in a world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** crosshairTarget: what the crosshair is on, null or a hit result */
    public class_239 field_1765;
    /** gameRenderer */
    public final class_757 field_1773 = new class_757();

    private final class_1041 window = new class_1041();
    private final class_1060 textures = new class_1060();
    private final class_3300 resources = new class_3300();
    private final class_1144 sounds = new class_1144();
    private final class_898 entityRenderers = new class_898();
    private final class_918 itemRenderer = new class_918();
    private final class_776 blockRenderer = new class_776();
    private final class_5599 entityModels = new class_5599();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private class_634 networkHandler;
    private class_642 serverEntry;
    private MinecraftServer integratedServer;
    private class_1297 cameraEntity;
    private final List<class_703> particles = new ArrayList<>();

    /** getInstance */
    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    /** getSessionService */
    public MinecraftSessionService method_1495() {
        return sessionService;
    }

    /** Host: forget the local client (a fresh one is made on the next getInstance). */
    public static synchronized void reset() {
        instance = null;
    }

    /** setScreen: the old screen is removed, the new one is initialised to the window's size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.init(this, window.method_4486(), window.method_4502());
    }

    /** Runs a task on the client thread; the host is that thread, so it runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    /** getCameraEntity */
    public class_1297 method_1560() {
        return cameraEntity != null ? cameraEntity : field_1724;
    }

    /** setCameraEntity */
    public void method_1504(class_1297 entity) {
        cameraEntity = entity;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getNetworkHandler */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getCurrentServerEntry: the multiplayer server entry, null when playing the integrated server */
    public class_642 method_1558() {
        return serverEntry;
    }

    /** getServer: the integrated server, null on a remote server */
    public MinecraftServer method_1576() {
        return integratedServer;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textures;
    }

    /** getResourceManager */
    public class_3300 method_1478() {
        return resources;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return sounds;
    }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() {
        return entityRenderers;
    }

    /** getItemRenderer */
    public class_918 method_1480() {
        return itemRenderer;
    }

    /** getBlockRenderManager */
    public class_776 method_1541() {
        return blockRenderer;
    }

    /** getEntityModelLoader */
    public class_5599 method_31974() {
        return entityModels;
    }

    /** doAttack, doItemUse, handleBlockBreaking: targets of the mod's input mixin; they do nothing here. */
    public boolean method_1536() {
        return false;
    }

    public void method_1583() {
    }

    public void method_1590(boolean breaking) {
    }

    /** Host: the local client joins a world as this player (integrated server or remote entry), JOIN listeners run. */
    public void joinWorld(class_638 world, class_746 player, MinecraftServer server, class_642 entry) {
        field_1687 = world;
        field_1724 = player;
        world.addEntity(player);
        integratedServer = server;
        serverEntry = entry;
        cameraEntity = null;
        networkHandler = new class_634(this);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, ClientPlayNetworking.getSender(), this);
    }

    /** Host: the local client leaves its world. */
    public void leaveWorld() {
        method_1507(null);
        field_1724 = null;
        field_1687 = null;
        networkHandler = null;
        cameraEntity = null;
        particles.clear();
    }

    /** Particles spawned by the client world; ticked each client tick. */
    public List<class_703> particles() {
        return particles;
    }

    /** Host: one client tick (start listeners, the screen, particles, end listeners). */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (field_1755 != null) field_1755.method_25393();
        for (class_703 p : new ArrayList<>(particles)) {
            p.method_3070();
            if (!p.method_3086()) particles.remove(p);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        for (class_304 key : class_304.all()) key.endTick();
    }
    /**
     * Host: entity tracking as the network would do it. The client world keeps a copy (same UUID, name and profile) of
     * every player and living entity of the server world, with position, look, sneaking, health, tags and game mode; the local
     * player follows its server self; the tab list lists the server's players. Copies of entities gone are removed.
     */
    public void track(class_3218 server) {
        if (field_1687 == null || field_1724 == null) return;
        java.util.Set<java.util.UUID> seen = new java.util.HashSet<>();
        for (class_1297 e : server.entities()) {
            class_1297 copy = e.method_5667().equals(field_1724.method_5667()) ? field_1724 : null;
            for (class_1297 c : field_1687.entities()) if (copy == null && c.method_5667().equals(e.method_5667())) copy = c;
            if (copy == null) {
                if (e instanceof class_1657 p) copy = new class_742(field_1687, p.method_7334());
                else if (e instanceof class_1309) copy = new class_1309(field_1687, e.method_5667(), e.method_5477().getString());
                else continue;
                field_1687.addEntity(copy);
            }
            seen.add(e.method_5667());
            copy.method_5808(e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454(), e.method_36455());
            copy.method_5660(e.method_5715());
            copy.method_5752().addAll(e.method_5752());
            if (e instanceof class_1309 l && copy instanceof class_1309 lc) lc.method_6033(l.method_6032());
            if (e instanceof class_3222 sp && copy instanceof class_742 cp) cp.setGameMode(sp.field_13974.method_14257());
            if (e instanceof class_1657 p && networkHandler != null) networkHandler.addListEntry(p.method_7334());
        }
        field_1687.entities().removeIf(c -> c != field_1724 && !seen.contains(c.method_5667()));
        if (networkHandler != null) {
            for (class_640 entry : List.copyOf(networkHandler.method_2880())) {
                if (!seen.contains(entry.method_2966().getId())) networkHandler.removeListEntry(entry.method_2966().getId());
            }
        }
    }
}
