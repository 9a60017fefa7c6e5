/*
 * Registers the /friendship command tree on the server. Run bare, it sends a payload that opens
 * the settings screen on the caller's client. An operator-only admin branch toggles an in-memory
 * dev flag, lists the caller's stored friendship data, or adds points between two players. Adding
 * points loads both players' files, updates each side's entry for the other, saves both, then
 * calls the level-up and pair-refresh handlers. A failed load comes back as null and a failed save
 * as IllegalStateException; each ends the command with a failure message and a 0 result.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.common.FriendshipDataStore;
import cn.dalsatia.friendship.common.FriendshipLevels;
import cn.dalsatia.friendship.common.FriendshipPlayerDataFile;
import cn.dalsatia.friendship.neoforge.network.NeoForgeOpenSettingsPayload;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FriendshipNeoForgeCommands {
    /**
     * Held only in memory and never written to the config file. It is volatile because command
     * handlers write it while devMode() may be read from other code paths.
     */
    private static volatile boolean DEV_MODE = false;

    private FriendshipNeoForgeCommands() {}

    public static void register(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * True if either the command flag or the config's debugMode is set. So "admin dev false"
     * cannot switch dev mode off while the config has debugMode=true.
     */
    public static boolean devMode() {
        return DEV_MODE || FriendshipNeoForgeConfig.debugMode();
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Everything under "admin" needs permission level 4. "add a b" with no count adds 1 point,
        // and the points argument rejects values below 1 at parse time.
        dispatcher.register(Commands.literal("friendship")
            .executes(ctx -> {
                // getPlayer() yields null for a non-player source such as the server console,
                // which has no client screen to open.
                ServerPlayer player = ctx.getSource().getPlayer();
                if (player == null) return 0;
                PacketDistributor.sendToPlayer(player,
                    new NeoForgeOpenSettingsPayload());
                return 1;
            })
            .then(Commands.literal("admin")
                .requires(src -> src.hasPermission(4))
                .then(Commands.literal("dev")
                    .then(Commands.literal("true").executes(ctx -> {
                        DEV_MODE = true;
                        // Passing true lets the feedback also be broadcast to other operators and
                        // logged, not just shown to the sender.
                        ctx.getSource().sendSuccess(() -> Component.translatable("message.friendship.dev_on"), true);
                        return 1;
                    }))
                    .then(Commands.literal("false").executes(ctx -> {
                        DEV_MODE = false;
                        ctx.getSource().sendSuccess(() -> Component.translatable("message.friendship.dev_off"), true);
                        return 1;
                    })))
                .then(Commands.literal("show").executes(ctx -> show(ctx.getSource())))
                .then(Commands.literal("add")
                    .then(Commands.argument("a", EntityArgument.player())
                        .then(Commands.argument("b", EntityArgument.player())
                            .executes(ctx -> addPoints(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "a"),
                                EntityArgument.getPlayer(ctx, "b"), 1))
                            .then(Commands.argument("points", IntegerArgumentType.integer(1))
                                .executes(ctx -> addPoints(ctx.getSource(),
                                    EntityArgument.getPlayer(ctx, "a"),
                                    EntityArgument.getPlayer(ctx, "b"),
                                    IntegerArgumentType.getInteger(ctx, "points"))))))))
        );
    }

    private static int show(CommandSourceStack source) {
        ServerPlayer self;
        // A non-player source makes getPlayerOrException throw, and the command then returns 0
        // without any message.
        try { self = source.getPlayerOrException(); } catch (Exception e) { return 0; }
        FriendshipPlayerDataFile data = load(source.getServer(), self.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Failed to load friendship data"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("debug.friendship.player",
            self.getGameProfile().getName()), false);
        source.sendSuccess(() -> Component.translatable("debug.friendship.skill_toggles",
            data.skills.toString()), false);
        source.sendSuccess(() -> Component.translatable("debug.friendship.total_header"), false);
        // Each key is a partner's UUID string, as addPoints writes it, mapped to the running total
        // with that partner. Entries print in the map's iteration order.
        for (Map.Entry<String, Integer> entry : data.points.entrySet()) {
            source.sendSuccess(() -> Component.translatable("debug.friendship.total_entry",
                entry.getKey(), entry.getValue()), false);
        }
        return 1;
    }

    /**
     * Points are symmetric: a's file gains b's UUID key and b's file gains a's, each by the same
     * amount.
     */
    private static int addPoints(CommandSourceStack source, ServerPlayer a, ServerPlayer b, int points) {
        MinecraftServer server = source.getServer();
        FriendshipPlayerDataFile aData = load(server, a.getUUID());
        FriendshipPlayerDataFile bData = load(server, b.getUUID());
        if (aData == null || bData == null) {
            source.sendFailure(Component.literal("Failed to load friendship data"));
            return 0;
        }
        String aKey = a.getUUID().toString(), bKey = b.getUUID().toString();
        // A pair with no history starts from 0 on both sides.
        int aBefore = aData.points.getOrDefault(bKey, 0), bBefore = bData.points.getOrDefault(aKey, 0);
        int aLevelBefore = FriendshipLevels.levelFor(aBefore);
        int bLevelBefore = FriendshipLevels.levelFor(bBefore);
        // The in-game day index comes from a's level, for example dayTime 50000 / 24000 = day 2.
        long day = a.serverLevel().getDayTime() / 24000L;
        // These calls only change the loaded objects in memory; nothing reaches disk until save.
        addPoints(aData, bKey, points, day);
        addPoints(bData, aKey, points, day);
        // Both files are written before the level-up and refresh calls. A failed save ends the
        // command with a failure result.
        try {
            save(server, a.getUUID(), aData); save(server, b.getUUID(), bData);
        } catch (IllegalStateException e) {
            source.sendFailure(Component.literal("Failed to save friendship data"));
            return 0;
        }

        // The new level is computed from before + points rather than by re-reading the map, which
        // holds the same sum after merge.
        int aLevelAfter = FriendshipLevels.levelFor(aBefore + points);
        int bLevelAfter = FriendshipLevels.levelFor(bBefore + points);
        // At most one level-up handler runs per command, and a's side is checked first. b's
        // level-up is handled only when a's level does not rise.
        if (aLevelAfter > aLevelBefore) {
            FriendshipNeoForgePayloadHandlers.handleLevelUp(a, b, aLevelAfter);
        } else if (bLevelAfter > bLevelBefore) {
            FriendshipNeoForgePayloadHandlers.handleLevelUp(b, a, bLevelAfter);
        }
        // Both directions are refreshed after a successful save, whether or not any level changed.
        FriendshipNeoForgePayloadHandlers.refreshPairStatus(a, b);
        FriendshipNeoForgePayloadHandlers.refreshPairStatus(b, a);

        if (points == 1) {
            source.sendSuccess(() -> Component.translatable("command.friendship.add_one"), true);
        } else {
            source.sendSuccess(() -> Component.translatable("command.friendship.add_many", points), true);
        }
        return 1;
    }

    /**
     * The first-acquaintance day must be recorded before the merge, because the merge creates the
     * key.
     */
    private static void addPoints(FriendshipPlayerDataFile data, String partnerKey, int points, long day) {
        if (!data.points.containsKey(partnerKey)) data.firstAcqDay.put(partnerKey, day);
        data.points.merge(partnerKey, points, Integer::sum);
        // The list is copied so that the List.of() default, which is immutable, can be added
        // to.
        var events = new ArrayList<>(data.events.getOrDefault(partnerKey, List.of()));
        // New events go to index 0, so the list stays newest-first.
        events.add(0, new FriendshipPlayerDataFile.EventRecord((int) day, "screen.friendship.event_admin"));
        // Keep only the most recent events
        while (events.size() > FriendshipNeoForgeConfig.maxRecentEvents()) events.remove(events.size() - 1);
        data.events.put(partnerKey, events);
    }

    /**
     * A failed load returns null instead of throwing, so callers must stop rather than continue
     * as if the player had no history.
     */
    private static FriendshipPlayerDataFile load(MinecraftServer server, UUID playerId) {
        try {
            Path worldPath = server.getWorldPath(LevelResource.ROOT);
            return FriendshipDataStore.load(worldPath, playerId);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.error("Failed to load friendship data {}", playerId, e);
            return null;
        }
    }

    /**
     * Failures are logged and rethrown as IllegalStateException.
     */
    private static void save(MinecraftServer server, UUID playerId, FriendshipPlayerDataFile data) {
        try {
            FriendshipDataStore.save(server.getWorldPath(LevelResource.ROOT), playerId, data);
        } catch (Exception e) {
            FriendshipNeoForge.LOGGER.error("Failed to save friendship data {}", playerId, e);
            throw new IllegalStateException(e);
        }
    }
}
