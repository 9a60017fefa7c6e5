/*
 * Registers a Brigadier command tree rooted at "friendship" each time the command registration
 * event fires. Run bare, the command sends an OpenSettingsPayload to the calling player. The
 * "admin" branch sits behind a requires check with level 4 and offers three actions: it switches
 * dev mode in FriendshipManager, prints FriendshipManager.debugDump lines to the caller, or grants
 * points between two player arguments through grantPairAdmin. Executors return 1 on success and 0
 * when the source has no player.
 */
package cn.dalsatia.friendship.command;

import cn.dalsatia.friendship.core.FriendshipManager;
import cn.dalsatia.friendship.network.OpenSettingsPayload;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class FriendshipCommands {
    public static void register() {
        // Only the dispatcher is passed on; the registry access and environment are ignored, so
        // the same tree is registered in every environment.
        CommandRegistrationCallback.EVENT.register((d, reg, env) -> registerCommands(d));
    }
    private static void registerCommands(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("friendship")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_44023(); // getPlayer()
                            // Sources without a player, such as the console, get 0 (failure),
                            // because there is no connection to send the payload to.
                            if (player == null) return 0;
                            ServerPlayNetworking.send(player, new OpenSettingsPayload());
                            return 1;
                        })
                .then(class_2170.method_9247("admin")
                        .requires(src -> src.method_9259(4))
                        .then(class_2170.method_9247("dev")
                                .then(class_2170.method_9247("true").executes(ctx -> { FriendshipManager.setDevMode(true); ctx.getSource().method_9226(() -> class_2561.method_43471("message.friendship.dev_on"), true); return 1; }))
                                .then(class_2170.method_9247("false").executes(ctx -> { FriendshipManager.setDevMode(false); ctx.getSource().method_9226(() -> class_2561.method_43471("message.friendship.dev_off"), true); return 1; }))
                        )
                        .then(class_2170.method_9247("show")
                                .executes(ctx -> {
                                    class_3222 self = ctx.getSource().method_44023(); // getPlayer()
                                    if (self == null) return 0;
                                    // The dump is taken for the caller's own level, so what is
                                    // listed depends on the world the admin is standing in.
                                    List<class_2561> lines = FriendshipManager.debugDump(self.method_51469()); // getServerLevel()
                                    // Each line is sent on its own with the broadcast flag false,
                                    // so only the caller sees it; the dev and add branches pass
                                    // true instead.
                                    for (class_2561 t : lines) ctx.getSource().method_9226(() -> t, false); // sendSuccess(Supplier<Text>, broadcastToOps)
                                    return 1;
                                })
                        )
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("a", class_2186.method_9305())   // CommandManager::argument, EntityArgumentType::player
                                        .then(class_2170.method_9244("b", class_2186.method_9305())
                                                .executes(ctx -> {
                                                    class_3222 a = class_2186.method_9315(ctx, "a");
                                                    class_3222 b = class_2186.method_9315(ctx, "b");
                                                    // Without the optional points argument, the pair is
                                                    // granted 1 point. Player a's level is passed for
                                                    // both players, even when b is in another world.
                                                    FriendshipManager.grantPairAdmin(a.method_51469(), a, b, 1);
                                                    ctx.getSource().method_9226(() -> class_2561.method_43471("command.friendship.add_one"), true);
                                                    return 1;
                                                })
                                                .then(class_2170.method_9244("points", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> {
                                                            class_3222 a = class_2186.method_9315(ctx, "a");
                                                            class_3222 b = class_2186.method_9315(ctx, "b");
                                                            // IntegerArgumentType.integer(1) rejects values
                                                            // below 1 while parsing, so p is always at least 1
                                                            // here; "add A B 0" fails before this runs.
                                                            int p = IntegerArgumentType.getInteger(ctx, "points");
                                                            FriendshipManager.grantPairAdmin(a.method_51469(), a, b, p);
                                                            // The granted amount is passed as the translation
                                                            // argument, so the message can show it, e.g. 5 for
                                                            // "add A B 5".
                                                            ctx.getSource().method_9226(() -> class_2561.method_43469("command.friendship.add_many", p), true);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                )
        );
    }

}
