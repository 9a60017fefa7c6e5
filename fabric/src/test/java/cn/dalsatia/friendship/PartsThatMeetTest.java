/*
 * Checks the places where friendship code meets other code: the player save file, Big Cry's crying
 * state, FTB Quests team sync, the client's tutorial flag, the GeckoLib player render hook, and
 * the mixin configs. start() boots the server and client entry points once. Each test gets a fresh
 * server from up(), and down() makes the client leave its world and stops the server. Helpers pair
 * players through an admin add and optional friend requests, read pair status as the newest
 * delivered payload, parse a player's JSON save, and make a joined player the local client. The
 * last test checks the mixin annotations and the refmap against the loaded classes.
 */
package cn.dalsatia.friendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.bigcry.fabric.player.BigCryFabricPlayerStateManager;
import cn.dalsatia.friendship.client.animation.AnimatablePlayer;
import cn.dalsatia.friendship.client.mixin.PlayerGeoRenderMixin;
import cn.dalsatia.friendship.network.CarryStatePayload;
import cn.dalsatia.friendship.network.FriendRelationRequest;
import cn.dalsatia.friendship.network.PairStatusPayload;
import cn.dalsatia.friendship.network.PairStatusRequest;
import cn.dalsatia.friendship.network.PlayerSettingsRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.net.SyncTeamDataMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadRouter;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4587;
import net.minecraft.class_5218;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The parts that did not meet: each test fails without its fix. */
class PartsThatMeetTest {
    /**
     * A new server for each test, set in up().
     */
    private MinecraftServer server;
    /**
     * One client instance shared by every test. down() makes it leave whatever world local()
     * joined.
     */
    private final class_310 client = class_310.method_1551();

    @BeforeAll
    static void start() throws Exception {
        FabricTestGame.client();
    }

    @BeforeEach
    void up() throws Exception {
        server = FabricTestGame.server();
    }

    @AfterEach
    void down() {
        client.leaveWorld();
        server.stop();
    }

    /** a (an op) and b join, a adds points; then, if asked, both send the friend request. */
    private class_3222[] pair(String a, String b, int points, boolean friends) {
        class_3222[] p = {server.join(a), server.join(b)};
        // Permission level 4 is what the admin add command requires.
        p[0].setPermissionLevel(4);
        assertEquals(1, server.command(p[0], "friendship admin add " + a + " " + b + " " + points));
        if (friends) {
            // Each side sends a friend request with state 0 naming the other, the same pair of
            // requests Script.friends sends on the host.
            PayloadRouter.toServer(p[0], new FriendRelationRequest(b, 0));
            PayloadRouter.toServer(p[1], new FriendRelationRequest(a, 0));
        }
        return p;
    }

    private PairStatusPayload status(class_3222 p, String target) {
        PayloadRouter.toServer(p, new PairStatusRequest(target));
        // The reply is taken to be the newest delivered payload. If something else was delivered
        // last, the cast throws ClassCastException.
        return (PairStatusPayload) PayloadRouter.delivered.get(PayloadRouter.delivered.size() - 1).payload();
    }

    private JsonObject file(class_3222 p) throws Exception {
        // Parses friendship_data/<uuid>.json straight from disk, so assertions see only what was
        // written to the file, not in-memory state.
        return JsonParser.parseString(Files.readString(server.method_27050(class_5218.field_24188)
                .resolve("friendship_data/" + p.method_5667() + ".json"))).getAsJsonObject();
    }

    /** A player joins and is the local client's player. */
    private class_3222 local(String name) {
        class_3222 p = server.join(name);
        // A client world for the overworld's dimension. Joining it makes p the local player, so
        // client-side state can be checked.
        class_638 world = new class_638(server.method_30002().method_27983());
        client.joinWorld(world, new class_746(world, p.method_7334()), server, null);
        return p;
    }

    @Test
    void firstMeetingDaySurvivesInTheFile() {
        class_3222[] p = pair("Day_A", "Day_B", 5, false);
        // The clock jumps to day 10, and the status reports 11, so the meeting day is still known
        // and counted.
        server.method_30002().setTimeOfDay(10 * 24000L);
        assertEquals(11, status(p[0], "Day_B").daysSince());
    }

    @Test
    void comfortBonusPointsReachTheFile() throws Exception {
        // big_cry is registered as loaded only around the interaction and removed right after, so
        // other tests see it absent.
        FabricLoader.getInstance().addMod("big_cry");
        class_3222[] p = pair("Cry_A", "Cry_B", 1, true);
        // Marking Cry_B as crying makes Cry_A's interaction also earn the comfort bonus.
        BigCryFabricPlayerStateManager.get(p[1].method_5667()).crying = true;
        UseEntityCallback.EVENT.invoker().interact(p[0], p[0].method_37908(), class_1268.field_5808, p[1], null);
        BigCryFabricPlayerStateManager.get(p[1].method_5667()).crying = false;
        FabricLoader.getInstance().removeMod("big_cry");
        // admin 1 + pat 1 + comfort 2
        assertEquals(4, file(p[0]).getAsJsonObject("points").get(p[1].method_5667().toString()).getAsInt());
    }

    @Test
    void ftbSettingSyncsPersonalTeamData() {
        class_3222 p = server.join("Ftb_A");
        // A quest file instance exists only for this one request and is cleared afterwards so that
        // other tests do not see it.
        ServerQuestFile.INSTANCE = new ServerQuestFile(server);
        PayloadRouter.toServer(p, new PlayerSettingsRequest("setting_ftb", 1));
        ServerQuestFile.INSTANCE = null;
        // Changing the setting must send this player a SyncTeamDataMessage through the network
        // manager.
        assertTrue(NetworkManager.sent.stream().anyMatch(s -> s.player() == p
                && s.message() instanceof SyncTeamDataMessage));
    }

    @Test
    void teleportFlagAtTheUnlockLevel() {
        class_3222[] p = pair("Tp_A", "Tp_B", 300, true);
        assertTrue(status(p[0], "Tp_B").teleport()); // 300 points: level 2
    }

    @Test
    void logoutStampsLastSeen() throws Exception {
        class_3222 p = server.join("Seen_A");
        // The pause lets any timestamp written at join fall before `before`, so only a stamp made
        // at leave can pass the check.
        Thread.sleep(5);
        long before = System.currentTimeMillis();
        server.leave(p);
        assertTrue(file(p).get("lastSeenMs").getAsLong() >= before);
    }

    @Test
    void firstFriendAchievementIsKept() throws Exception {
        class_3222[] p = pair("First_A", "First_B", 1, true);
        // After the mutual requests, both players' files list first_friend.
        for (class_3222 x : p) assertTrue(file(x).get("completedAchievements").toString().contains("\"first_friend\""));
    }

    @Test
    void tutorialSettingIsRestored() {
        class_3222 p = local("Tut_A");
        // Set to true first, so a change to false can only come from the settings request.
        FriendshipClient.showTutorials = true;
        PayloadRouter.toServer(p, new PlayerSettingsRequest("setting_tutorial", 1));
        assertFalse(FriendshipClient.showTutorials);
        PayloadRouter.toServer(p, new PlayerSettingsRequest("setting_tutorial", 0));
        // The flag follows each change, so the server's reply reached the local client within the
        // same toServer call.
        assertTrue(FriendshipClient.showTutorials);
    }

    @Test
    void carriedPlayerIsDrawnByGeckoLib() throws Exception {
        class_3222 a = local("Geo_A"), b = server.join("Geo_B");
        ServerPlayNetworking.send(a, new CarryStatePayload(b.method_5667(), a.method_5667(), true));
        // While the carry state is true, the hook cancels the vanilla render of the local player.
        assertTrue(render(client.field_1724));
        // The animation manager is keyed by the hash of Geo_A's UUID, and its action controller
        // must be playing the carried animation.
        var anim = AnimatablePlayer.INSTANCE.getAnimatableInstanceCache().getManagerForId(a.method_5667().hashCode())
                .getAnimationControllers().get("action_controller").getCurrentRawAnimation();
        assertEquals("animation.friendship_carried", anim.getAnimationStages().get(0).animationName());
        ServerPlayNetworking.send(a, new CarryStatePayload(b.method_5667(), a.method_5667(), false));
        // Once the carry state is false, the vanilla render is no longer cancelled.
        assertFalse(render(client.field_1724));
    }

    /** Calls the hook as the injected call would; true if it cancelled the vanilla render. */
    private static boolean render(class_742 player) throws Exception {
        // A cancellable CallbackInfo, as the injected call would pass it.
        CallbackInfo ci = new CallbackInfo("method_4215", true);
        var m = PlayerGeoRenderMixin.class.getDeclaredMethods()[0];
        m.setAccessible(true);
        // Arguments in the hook's order, with the buffer left null. Only the cancellation is read
        // back.
        m.invoke(new PlayerGeoRenderMixin(), player, 0f, 1f, new class_4587(), null, 0, ci);
        return ci.isCancelled();
    }

    /**
     * The FTB mixins use remap=false, so a net/minecraft type in their annotations must be a class_ name; the other
     * mixins' remapped targets, read through the refmap, name a method that the target class itself declares.
     */
    @Test
    void ftbMixinDescriptorsNameIntermediaryTypes() throws Exception {
        // FTB configs: no annotation on their mixin methods may name a net/minecraft type except
        // through a class_ name.
        for (String cfg : List.of("friendship.ftbquests.mixins.json", "friendship.client.ftbquests.mixins.json")) {
            JsonObject c = ResourcesTest.json(cfg);
            // A config lists its mixins under mixins or, in the client config, under client.
            for (var e : c.getAsJsonArray(c.has("mixins") ? "mixins" : "client")) {
                for (var m : Class.forName(c.get("package").getAsString() + "." + e.getAsString()).getDeclaredMethods()) {
                    String a = Arrays.toString(m.getAnnotations());
                    assertFalse(a.matches("(?s).*Lnet/minecraft/(?!class_).*"), a);
                }
            }
        }
        // Second pass: the main configs must point at friendship.refmap.json, and each remapped
        // Inject target must name a method that the target class declares.
        JsonObject refmap = ResourcesTest.json("friendship.refmap.json").getAsJsonObject("mappings");
        for (String cfg : List.of("friendship.mixins.json", "friendship.client.mixins.json")) {
            JsonObject c = ResourcesTest.json(cfg);
            assertEquals("friendship.refmap.json", c.get("refmap").getAsString());
            for (String side : List.of("mixins", "server", "client")) {
                if (!c.has(side)) continue;
                for (var e : c.getAsJsonArray(side)) {
                    Class<?> mixin = Class.forName(c.get("package").getAsString() + "." + e.getAsString());
                    ClassNode node = new ClassNode();
                    // SKIP_CODE is enough here because only the class name and its annotations are
                    // read.
                    new ClassReader(mixin.getResourceAsStream(mixin.getSimpleName() + ".class")).accept(node, ClassReader.SKIP_CODE);
                    // The Mixin annotation is class-retained, so it is read from the bytecode. ASM
                    // stores its values as alternating name and value, so index 1 is the value
                    // list, and its first entry is the target type descriptor.
                    String target = node.invisibleAnnotations.stream().filter(a -> a.desc.endsWith("/Mixin;"))
                            .map(a -> ((List<?>) a.values.get(1)).get(0).toString()).findFirst().orElseThrow();
                    JsonObject names = refmap.getAsJsonObject(node.name);
                    for (var m : mixin.getDeclaredMethods()) {
                        Inject inject = m.getAnnotation(Inject.class);
                        if (inject == null || !inject.remap()) continue;
                        for (String t : inject.method()) {
                            // A method with no refmap entry is treated as already resolved against
                            // the target, so it must match a declared method as well.
                            String ref = names != null && names.has(t) ? names.get(t).getAsString() : target + t;
                            assertTrue(ref.startsWith(target), ref);
                            String member = ref.substring(target.length());
                            Class<?> owner = Class.forName(Type.getType(target).getClassName());
                            // A member matches by name plus descriptor, or by bare name when the
                            // injection gives no descriptor.
                            assertTrue(Arrays.stream(owner.getDeclaredMethods()).anyMatch(d -> member.equals(d.getName() + Type.getMethodDescriptor(d))
                                    || member.equals(d.getName())), ref);
                        }
                    }
                }
            }
        }
    }
}
