/*
 * Server-side setup for the friendship features. Initialization registers content, config and
 * commands, then client request receivers and game event hooks. Each receiver reads the requesting
 * player from the context and hands the work to the server with execute; the handler queries or
 * changes FriendshipManager and its helpers, then replies with payloads such as pair status, pair
 * events or a full player-data snapshot. Handlers call one another to resync both sides: a
 * relation change re-runs the pair-status and player-data handlers for the requester and the
 * online target. Event hooks pass joins, disconnects, ticks, deaths, damage, attacks and entity
 * use into FriendshipManager, with optional BigCry, OrderToCook, voice chat and FTB Quests
 * integrations consulted along the way.
 */
package cn.dalsatia.friendship;

import cn.dalsatia.friendship.command.FriendshipCommands;
import cn.dalsatia.friendship.common.AchievementType;
import cn.dalsatia.friendship.common.FriendshipRelationActions;
import cn.dalsatia.friendship.common.FriendshipUnlocks;
import cn.dalsatia.friendship.config.FriendshipConfig;
import cn.dalsatia.friendship.core.FriendshipAchievementHelper;
import cn.dalsatia.friendship.core.FriendshipFriendHelper;
import cn.dalsatia.friendship.core.FriendshipHudHelper;
import cn.dalsatia.friendship.core.FriendshipManager;
import cn.dalsatia.friendship.core.FriendshipStorage;
import cn.dalsatia.friendship.core.FriendshipTutorialHelper;
import cn.dalsatia.friendship.integration.BigCryIntegration;
import cn.dalsatia.friendship.integration.FriendshipVoicePlugin;
import cn.dalsatia.friendship.integration.OrderToCookIntegration;
import cn.dalsatia.friendship.network.ActionAnimationPayload;
import cn.dalsatia.friendship.network.FriendRelationRequest;
import cn.dalsatia.friendship.network.HandActionPayload;
import cn.dalsatia.friendship.network.LinkControlPayload;
import cn.dalsatia.friendship.network.LinkInventoryOpenPayload;
import cn.dalsatia.friendship.network.LinkSlotSelectPayload;
import cn.dalsatia.friendship.network.NamedActionAnimationPayload;
import cn.dalsatia.friendship.network.NetworkRegistry;
import cn.dalsatia.friendship.network.PairEventsPayload;
import cn.dalsatia.friendship.network.PairEventsRequest;
import cn.dalsatia.friendship.network.PairStatusPayload;
import cn.dalsatia.friendship.network.PairStatusRequest;
import cn.dalsatia.friendship.network.PlayerActionRequest;
import cn.dalsatia.friendship.network.PlayerDataPayload;
import cn.dalsatia.friendship.network.PlayerDataRequest;
import cn.dalsatia.friendship.network.PlayerSettingsRequest;
import cn.dalsatia.friendship.network.SkillToggleRequest;
import cn.dalsatia.friendship.network.TeleportRequest;
import cn.dalsatia.friendship.network.VoiceGroupActionPayload;
import cn.dalsatia.friendship.network.VoiceGroupStatusPayload;
import cn.dalsatia.friendship.registry.ModBlocks;
import cn.dalsatia.friendship.registry.ModItems;
import cn.dalsatia.friendship.registry.ModParticles;

import de.maxhenkel.voicechat.api.Group;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3966;
import net.minecraft.class_4174;
import net.minecraft.class_5218;
import net.minecraft.class_8111;
import net.minecraft.class_8779;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state of its own: every handler reads and writes through FriendshipManager and
 * the helper classes, so the shared state lives there.
 */
public final class FriendshipMod implements ModInitializer {
    /**
     * The same literal also appears by hand as the advancement namespace in the join hook, so a
     * change here does not carry over to it.
     */
    public static final String MOD_ID = "friendship";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Receiver and event registration runs last, after config, items, blocks and commands are
        // registered. Handlers read FriendshipConfig only when a request arrives, not at
        // registration time.
        ModParticles.register();
        NetworkRegistry.register();
        FriendshipConfig.load();
        ModItems.register();
        ModBlocks.register();
        FriendshipCommands.register();
        registerNetworkHandlers();
        registerServerEvents();
        LOGGER.info("Friendship v1.0.0 initialized");
    }

    /* ---- Network Handlers ---- */

    private void registerNetworkHandlers() {
        // Every receiver in this method has the same shape. It captures context.player() and
        // submits the real handler with server.execute, so handling runs as a queued server task
        // and not inside the receiver callback.
        ServerPlayNetworking.registerGlobalReceiver(PairStatusRequest.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> handlePairStatusRequest(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(PairEventsRequest.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> handlePairEventsRequest(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(PlayerDataRequest.ID, (payload, context) -> {
            class_3222 player = context.player();
            // The data snapshot is sent before the tutorial check. The second condition keeps
            // markTutorialCompleted from running again once tutorial_open_ui is already done.
            context.server().execute(() -> {
                this.handlePlayerDataRequest(player);
                // 打开界面教程：仅在给花教程完成后标记
                if (FriendshipTutorialHelper.isTutorialCompleted(player.method_5667(), "tutorial_give_flower")
                        && !FriendshipTutorialHelper.isTutorialCompleted(player.method_5667(), "tutorial_open_ui")) {
                    FriendshipTutorialHelper.markTutorialCompleted(player, "tutorial_open_ui");
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(SkillToggleRequest.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> handleSkillToggleRequest(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(TeleportRequest.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> handleTeleportRequest(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(FriendRelationRequest.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> handleFriendRelationRequest(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(PlayerActionRequest.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> handlePlayerActionRequest(player, payload));
        });
        // The three link payloads are passed straight to FriendshipManager with no checks here.
        // Any validation of the slot or link state is FriendshipManager's job.
        ServerPlayNetworking.registerGlobalReceiver(LinkControlPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> FriendshipManager.applyLinkControl(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(LinkSlotSelectPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> FriendshipManager.handleLinkSlotSelect(player, payload.slot()));
        });
        ServerPlayNetworking.registerGlobalReceiver(LinkInventoryOpenPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> FriendshipManager.openLinkInventory(player));
        });
        ServerPlayNetworking.registerGlobalReceiver(PlayerSettingsRequest.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> handlePlayerSettingsRequest(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(VoiceGroupActionPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> handleVoiceGroupAction(player, payload));
        });
    }

    /**
     * Resolves the partner by exact name among online players other than the requester, and falls
     * back to an offline name lookup. If neither finds a UUID, today, total and relationState stay
     * 0 and the level is whatever levelFor(0) returns. The reply echoes the requested name
     * unchanged, so the client can match the payload to its request.
     */
    private void handlePairStatusRequest(class_3222 player, PairStatusRequest payload) {
        class_3218 world = player.method_51469();
        // Player data is loaded first so the point, relation and toggle queries below see this
        // player's stored state.
        FriendshipManager.loadPlayerData(world, player);
        class_3222 target = findTargetPlayer(world, player, payload.target());
        UUID partnerUuid = null;
        if (target != null) {
            partnerUuid = target.method_5667();
        } else {
            // 离线玩家：按名称查找对应的 UUID
            partnerUuid = FriendshipManager.findOfflinePartnerUuid(world, payload.target());
        }
        int today = partnerUuid != null ? FriendshipManager.todayPoints(world, player, partnerUuid) : 0;
        int cap = FriendshipConfig.dailyCapPerPair();
        int total = partnerUuid != null ? FriendshipManager.totalPoints(world, player, partnerUuid) : 0;
        int level = FriendshipManager.levelFor(total);
        String levelName = FriendshipManager.levelName(level);
        int relationState = partnerUuid != null ? FriendshipManager.relationState(world, player, partnerUuid) : 0;
        // relationState 3 is the only value treated as friends here. nodmg, tp and revRecent all
        // depend on it, so a pair that is not friends shows all three as false.
        boolean isFriend = relationState == 3;
        boolean near = target != null && FriendshipManager.isNear(player, target);
        // A missing "nodamage" toggle counts as on because of the default of true. With no stored
        // toggle, the flag is true whenever the other three conditions hold.
        boolean nodmg = target != null && isFriend && FriendshipManager.noDamageBetween(player, target)
        		&& FriendshipManager.skillToggles(player).getOrDefault("nodamage", true);
        // Teleport availability needs friend state and level 2 or more, but not an online target.
        boolean tp = isFriend && level >= FriendshipUnlocks.TELEPORT_LEVEL && FriendshipManager.canTeleport(player);
        // The cooldown is sent whatever the relation, so the client gets the remaining time even
        // when tp is false.
        int tpCd = FriendshipManager.teleportRemaining(player);
        boolean revRecent = isFriend && FriendshipManager.reviveRecentlyActive(player);
        int days;
        // For an online target, its UUID is the same value as partnerUuid. The two branches differ
        // only in where the UUID came from, and an unknown partner reports 0 days.
        if (target != null) {
            days = FriendshipManager.daysSinceAcq(world, player, target.method_5667());
        } else if (partnerUuid != null) {
            days = FriendshipManager.daysSinceAcq(world, player, partnerUuid);
        } else {
            days = 0;
        }
        ServerPlayNetworking.send(player, new PairStatusPayload(
                payload.target(), level, levelName, relationState,
                today, cap, near, nodmg, tp, tpCd, revRecent, total, days));
    }

    /**
     * Builds two lists for the named partner: recent events from FriendshipManager and stored
     * memories from getMemories. Each becomes a (day, key) item in the same order. Recent events
     * are empty when no partner UUID is found; the memory query still runs, keyed by the partner's
     * UUID string.
     */
    private void handlePairEventsRequest(class_3222 player, PairEventsRequest payload) {
        class_3218 world = player.method_51469();
        class_3222 target = findTargetPlayer(world, player, payload.target());
        UUID partnerUuid = null;
        if (target != null) {
            partnerUuid = target.method_5667();
        } else {
            partnerUuid = FriendshipManager.findOfflinePartnerUuid(world, payload.target());
        }
        List<FriendshipManager.EventLine> lines;
        if (target != null) {
            lines = FriendshipManager.recentEvents(player, target.method_5667());
        } else if (partnerUuid != null) {
            lines = FriendshipManager.recentEvents(player, partnerUuid);
        } else {
            lines = Collections.emptyList();
        }
        ArrayList<PairEventsPayload.EventItem> items = new ArrayList<>();
        for (FriendshipManager.EventLine e : lines) {
            items.add(new PairEventsPayload.EventItem(e.day, e.key));
        }
        ArrayList<PairEventsPayload.EventItem> memoryLines = new ArrayList<>();
        String partnerUuidStr = partnerUuid != null ? partnerUuid.toString() : "";
        List<FriendshipStorage.EventRecord> mems =
                FriendshipManager.getMemories(world, player.method_5667(), partnerUuidStr);
        for (FriendshipStorage.EventRecord m : mems) {
            memoryLines.add(new PairEventsPayload.EventItem(m.day, m.key));
        }
        ServerPlayNetworking.send(player, new PairEventsPayload(payload.target(), items, memoryLines));
    }

    /**
     * Sends a full snapshot of partners, skill toggles and settings. Other handlers call it after
     * a change as a complete resync instead of sending a partial update. Skills and settings
     * follow the iteration order of the maps FriendshipManager returns.
     */
    private void handlePlayerDataRequest(class_3222 player) {
        class_3218 world = player.method_51469();
        FriendshipManager.loadPlayerData(world, player);
        ArrayList<PlayerDataPayload.PartnerItem> partners = new ArrayList<>();
        for (var item : FriendshipManager.partnerSnapshots(player)) {
            // Each partner entry copies name, uuid, online flag, offline seconds, relation state,
            // afk flag and total points, in the order the PartnerItem constructor takes them.
            partners.add(new PlayerDataPayload.PartnerItem(item.name(), item.uuid(), item.online(), item.offlineSeconds(), item.relationState(), item.afk(), item.total()));
        }
        ArrayList<PlayerDataPayload.SkillItem> skills = new ArrayList<>();
        Map<String,Boolean> sk = FriendshipManager.skillToggles(player);
        for (Map.Entry<String,Boolean> e : sk.entrySet()) {
            skills.add(new PlayerDataPayload.SkillItem(e.getKey(), e.getValue()));
        }
        // 同步玩家设置
        ArrayList<PlayerDataPayload.SettingsItem> settings = new ArrayList<>();
        Map<String,Integer> pf = FriendshipManager.getAllPlayerSettings(player);
        for (Map.Entry<String,Integer> e : pf.entrySet()) {
            settings.add(new PlayerDataPayload.SettingsItem(e.getKey(), e.getValue()));
        }
        ServerPlayNetworking.send(player, new PlayerDataPayload(worldCacheId(player), partners, skills, settings));
    }

    /**
     * Turns the absolute, normalized save path into a name-based UUID (UUID.nameUUIDFromBytes over
     * its UTF-8 bytes) with a "world:" prefix. The same path always gives the same id, so the
     * client can key cached data per world without receiving the path itself. Moving the save
     * folder changes the id.
     */
    private static String worldCacheId(class_3222 player) {
        String raw = player.method_5682().method_27050(class_5218.field_24188)
                .toAbsolutePath().normalize().toString();
        return "world:" + UUID.nameUUIDFromBytes(raw.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * After the toggle is stored, the full player data is resent, so the client sees the stored
     * value rather than its own guess.
     */
    private void handleSkillToggleRequest(class_3222 player, SkillToggleRequest payload) {
        FriendshipManager.setSkillToggle(player, payload.code(), payload.on());
        handlePlayerDataRequest(player);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: already casting, cooldown, skill
     * unavailable, then target. For example, a cooldown of 12 sends the cooldown warning with 12
     * and never looks for a target. A named target must be online and pass
     * isTeleportTargetQualified. With no name, FriendshipManager picks the target itself.
     */
    private void handleTeleportRequest(class_3222 player, TeleportRequest payload) {
        if (FriendshipManager.isTeleportCasting(player)) {
            FriendshipHudHelper.sendHudWarn(player, "message.friendship.teleport_failed_casting");
            return;
        }
        int cd = FriendshipManager.teleportRemaining(player);
        if (cd > 0) {
            FriendshipHudHelper.sendHudWarn(player, "message.friendship.teleport_failed_cooldown", cd);
            return;
        }
        if (!FriendshipManager.canTeleport(player)) {
            FriendshipHudHelper.sendHudError(player, "message.friendship.teleport_failed_skill");
            return;
        }
        // A null or whitespace-only name counts as "no name" and takes the automatic-target path
        // below.
        String targetName = payload.target() == null ? "" : payload.target().trim();
        if (!targetName.isEmpty()) {
            class_3222 target = findTargetPlayer(player.method_51469(), player, targetName);
            if (target == null) {
                FriendshipHudHelper.sendHudWarn(player, "message.friendship.teleport_failed_no_target");
                return;
            }
            if (!FriendshipManager.isTeleportTargetQualified(player, target)) {
                FriendshipHudHelper.sendHudError(player, "message.friendship.teleport_failed_level");
                return;
            }
            FriendshipManager.startTeleportCast(player, target);
            return;
        }
        // This only tests that some target exists. The target found here is not passed on, because
        // startTeleportCast(player) chooses again itself.
        if (FriendshipManager.findTeleportTarget(player) == null) {
            FriendshipHudHelper.sendHudWarn(player, "message.friendship.teleport_failed_no_target");
            return;
        }
        FriendshipManager.startTeleportCast(player);
    }

    /**
     * The setting is stored first, then the full data is resent. Turning "setting_ftb" to 1 also
     * calls syncTeamData reflectively, so this class needs no compile-time link to the FTB Quests
     * integration.
     */
    private void handlePlayerSettingsRequest(class_3222 player, PlayerSettingsRequest payload) {
        // The setting is stored before the FTB check, so syncTeamData already sees the new value.
        FriendshipManager.setPlayerSetting(player, payload.key(), payload.value());
        // FTB setting toggled on triggers syncTeamData
        if (payload.key().equals("setting_ftb") && payload.value() == 1) {
            try {
                // The method is invoked with a null receiver, so it must be a static method taking
                // the player. Any Throwable, including a missing class or method or an exception
                // inside syncTeamData, is logged at debug level and swallowed, and the resync
                // below still runs.
                Class.forName("cn.dalsatia.friendship.integration.FTBQuestsPersonalSync")
                        .getMethod("syncTeamData", class_3222.class)
                        .invoke(null, player);
            } catch (Throwable e) {
                LOGGER.debug("Failed to sync FTB Quests personal data", e);
            }
        }
        handlePlayerDataRequest(player);
    }

    /**
     * VoiceChat group action. Voice setting 2 means disabled.
     * - Target voice setting 1:
     *   - Self not in group, target in group → self joins target's group, broadcast to group + mutual friends
     *   - Both in groups → show "do nothing"
     *   - Otherwise → tell player that only joining the target is possible
     * - Other target voice setting:
     *   - Both in groups → show "do nothing"
     *   - Neither in group → self creates group, both join
     *   - Self in group, target not → target joins self's group
     *   - Self not in group, target in → self joins target's group, broadcast to group + mutual friends
     * - If target is offline → show error
     */
    private void handleVoiceGroupAction(class_3222 player, VoiceGroupActionPayload payload) {
        // The preconditions are checked in order (voice chat mod loaded, target online, own
        // setting, target setting), and only the first failing one is reported. A player with no
        // stored "setting_voice" counts as 1.
        class_3218 world = player.method_51469();
        if (!FabricLoader.getInstance().isModLoaded("voicechat")) {
            FriendshipHudHelper.sendHudVoice(player, "message.friendship.voicechat_needed");
            return;
        }
        class_3222 target = findTargetPlayer(world, player, payload.target());
        if (target == null) {
            FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_target_offline");
            return;
        }
        int selfSetting = FriendshipManager.getPlayerSetting(player, "setting_voice", 1);
        if (selfSetting == 2) {
            FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_self_disabled");
            return;
        }
        int targetSetting = FriendshipManager.getPlayerSetting(target, "setting_voice", 1);
        if (targetSetting == 2) {
            FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_target_disabled");
            return;
        }

        // selfHasGroup is read once and reused by both branches. isVoiceInGroup returns false when
        // the plugin is unavailable, so neither player looks grouped in that case.
        boolean selfHasGroup = isVoiceInGroup(player);
        if (targetSetting == 1) {
            boolean targetHasGroup = isVoiceInGroup(target);
            // This is the only case where a setting-1 target leads to a change; in it, only the
            // requester moves, and the target's membership is left as it is.
            if (!selfHasGroup && targetHasGroup) {
                // 自己没群，目标有群：自己加入目标群，广播给目标群和好友
                if (joinVoiceGroup(player, getVoiceGroup(target))) {
                    FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_joined_target", payload.target());
                    broadcastVoiceJoined(target, player);
                    // Only the joining player is resynced. The target's group membership did not
                    // change.
                    syncVoiceGroupStatus(player);
                } else {
                    FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_action_failed");
                }
            } else if (selfHasGroup && targetHasGroup) {
                // 双方都有群：无需操作
                FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_both_have_group");
            } else {
                FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_target_only_join");
            }
            return;
        }

        boolean targetHasGroup = isVoiceInGroup(target);
        if (selfHasGroup && targetHasGroup) {
            // 双方都有群：无需操作
            FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_both_have_group");
        } else if (!selfHasGroup && !targetHasGroup) {
            // 双方都没群：自己创建群聊，双方加入
            Object group = createVoiceGroup(player.method_5477().getString() + "'s Group");
			if (group != null && joinVoiceGroup(player, group) && joinVoiceGroup(target, group)) {
				FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_created_empty");
				FriendshipHudHelper.sendHudVoice(target, "message.friendship.voice_invited_new", player.method_5477().getString());
				// Both players' status is resynced because both joined a new group.
				syncVoiceGroupStatus(player);
				syncVoiceGroupStatus(target);
			} else {
				FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_action_failed");
			}
		} else if (selfHasGroup && !targetHasGroup) {
            // 自己有群，目标没群：邀请目标加入
            if (joinVoiceGroup(target, getVoiceGroup(player))) {
                FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_invited", payload.target());
                FriendshipHudHelper.sendHudVoice(target, "message.friendship.voice_invited_join", player.method_5477().getString());
                syncVoiceGroupStatus(target);
            } else {
                FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_action_failed");
            }
        } else if (!selfHasGroup && targetHasGroup) {
            // 自己没群，目标有群：自己加入目标群，广播给目标群和好友
            if (joinVoiceGroup(player, getVoiceGroup(target))) {
                FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_joined_target", payload.target());
                broadcastVoiceJoined(target, player);
                syncVoiceGroupStatus(player);
            } else {
                FriendshipHudHelper.sendHudVoice(player, "message.friendship.voice_action_failed");
            }
        }
    }

    private void executeVoiceCmd(class_3222 player, String command) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        server.method_3734().method_44252(
                player.method_5671(), command);
    }

    /**
     * Of the four voice wrappers, only isVoiceInGroup and getVoiceGroup check availability,
     * answering false and null when it is missing. createVoiceGroup and joinVoiceGroup call the
     * plugin directly and rely on the earlier checks in handleVoiceGroupAction.
     */
    private boolean isVoiceInGroup(class_3222 player) {
        if (!FriendshipVoicePlugin.isAvailable()) return false;
        return FriendshipVoicePlugin.isInGroup(player);
    }

    private Object getVoiceGroup(class_3222 player) {
        if (!FriendshipVoicePlugin.isAvailable()) return null;
        return FriendshipVoicePlugin.getGroup(player);
    }

    private Object createVoiceGroup(String name) {
        return FriendshipVoicePlugin.createGroup(name);
    }

    private boolean joinVoiceGroup(class_3222 player, Object group) {
        return FriendshipVoicePlugin.joinGroup(player, group);
    }

    /** 获取玩家所在群聊中的所有玩家名称 */
    private Set<String> getVoiceGroupMembers(class_3222 player) {
        Set<String> result = new HashSet<>();
        if (!FriendshipVoicePlugin.isAvailable()) return result;
        try {
            Object group = FriendshipVoicePlugin.getGroup(player);
            if (!(group instanceof Group g)) return result;
            UUID groupId = g.getId();
            MinecraftServer server = player.method_5682();
            if (server == null) return result;
            for (class_3222 p : server.method_3760().method_14571()) {
                Object pGroup = FriendshipVoicePlugin.getGroup(p);
                if (pGroup instanceof Group pg && pg.getId().equals(groupId)) {
                    result.add(p.method_5477().getString());
                }
            }
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * 广播加入消息给：目标所在群聊所有成员 + 目标和加入者共同的好友。
     */
    private void broadcastVoiceJoined(class_3222 target, class_3222 joiner) {
        MinecraftServer server = target.method_5682();
        if (server == null) return;
        class_3218 world = target.method_51469();
        String joinerName = joiner.method_5477().getString();

        // 目标所在群聊成员（含目标自己）
        Set<String> groupMembers = getVoiceGroupMembers(target);
        // The target is added by hand so it gets the message even if the member scan returned
        // nothing.
        groupMembers.add(target.method_5477().getString());

        // 目标和加入者的共同好友（跳过目标和加入者自己）
        Set<String> mutualFriends = new HashSet<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            String pName = p.method_5477().getString();
            if (p == target || p == joiner) continue;
            boolean friendOfTarget = FriendshipManager.isFriend(world, target, p);
            boolean friendOfJoiner = FriendshipManager.isFriend(world, joiner, p);
            if (friendOfTarget && friendOfJoiner) {
                mutualFriends.add(pName);
            }
        }

        // 合并：群成员 + 共同好友，排除加入者自己，去重
        Set<String> allRecipients = new HashSet<>();
        allRecipients.addAll(groupMembers);
        allRecipients.addAll(mutualFriends);
        // The joiner is removed last because, having joined already, they appear in the group
        // member set.
        allRecipients.remove(joinerName);

        for (class_3222 p : server.method_3760().method_14571()) {
            if (allRecipients.contains(p.method_5477().getString())) {
                FriendshipHudHelper.sendHudInfo(p, "message.friendship.voice_player_joined_group", joinerName);
            }
        }
    }

    /** 主动同步语音聊天群组状态到该玩家的客户端 */
    private static void syncVoiceGroupStatus(class_3222 player) {
        boolean inGroup = FabricLoader.getInstance().isModLoaded("voicechat")
                && FriendshipVoicePlugin.isAvailable()
                && FriendshipVoicePlugin.isInGroup(player);
        ServerPlayNetworking.send(player, new VoiceGroupStatusPayload(inGroup));
    }

    /**
     * ADD needs an online target with at least 1 total point; otherwise it returns silently,
     * sending nothing. For the other actions, an online target gets the action plus resyncs for
     * both sides. With an offline target, only BREAK is applied, by name, and CANCEL or REJECT do
     * nothing. The requester's player data is resent at the end on every non-ADD path.
     */
    private void handleFriendRelationRequest(class_3222 player, FriendRelationRequest payload) {
        class_3218 world = player.method_51469();
        if (payload.action() == FriendshipRelationActions.ADD) {
            class_3222 target = findTargetPlayer(world, player, payload.target());
            if (target == null) {
                return;
            }
            if (FriendshipManager.totalPoints(player, target) < 1) {
                return;
            }
            FriendshipFriendHelper.requestOrAcceptFriend(world, player, target);
            // Each side gets a pair-status reply about the other. The target's reply is built as
            // if the target had asked about the requester by name.
            handlePairStatusRequest(player, new PairStatusRequest(payload.target()));
            handlePairStatusRequest(target, new PairStatusRequest(player.method_5477().getString()));
            handlePlayerDataRequest(player);
            handlePlayerDataRequest(target);
            return;
        }
        class_3222 target = findTargetPlayer(world, player, payload.target());
        if (target != null) {
            if (payload.action() == FriendshipRelationActions.BREAK) {
                FriendshipFriendHelper.breakFriend(world, player, target);
            } else if (payload.action() == FriendshipRelationActions.CANCEL) {
                FriendshipFriendHelper.cancelFriendRequest(world, player, target);
            } else if (payload.action() == FriendshipRelationActions.REJECT) {
                FriendshipFriendHelper.rejectFriendRequest(world, player, target);
            }
            handlePairStatusRequest(player, new PairStatusRequest(payload.target()));
            handlePairStatusRequest(target, new PairStatusRequest(player.method_5477().getString()));
            handlePlayerDataRequest(target);
        } else if (payload.action() == FriendshipRelationActions.BREAK) {
            FriendshipFriendHelper.breakFriendOffline(world, player.method_5667(), payload.target());
        }
        handlePlayerDataRequest(player);
    }

    /**
     * Dispatch is ordered, and the first matching branch returns. The carry, spark and link checks
     * come before the target lookup, so they work without a valid target name. Moving a branch
     * changes which action wins. For example, INTERACT while carrying always throws and never
     * reaches link handling.
     */
    private void handlePlayerActionRequest(class_3222 player, PlayerActionRequest payload) {
        class_3218 world = player.method_51469();
        // When carrying, action 2 drops the carried player where the carrier looks
        if (payload.action() == PlayerActionRequest.ACTION_PLACE_CARRY && FriendshipManager.isCarrying(player.method_5667())) {
            FriendshipManager.dropCarriedPassengerAtLook(world, player);
            return;
        }
        if (payload.action() == PlayerActionRequest.ACTION_RENEW_SPARK) {
            String tgt = payload.target();
            if (tgt == null || tgt.isBlank()) {
                return;
            }
            // offline partner support
            UUID targetUuid = FriendshipManager.findOfflinePartnerUuid(world, tgt);
            if (targetUuid == null) {
                return;
            }
            if (FriendshipManager.renewSpark(world, player.method_5667(), targetUuid)) {
                FriendshipHudHelper.sendHudSpark(player, "message.friendship.renew_spark_self", tgt);
                // still notify target if online
                class_3222 tp = findTargetPlayer(world, player, tgt);
                if (tp != null) {
                    FriendshipHudHelper.sendHudSpark(tp, "message.friendship.renew_spark_target", player.method_5477().getString());
                }
            } else {
                // A false result from renewSpark is always reported with the cap message, whatever
                // the cause.
                FriendshipHudHelper.sendHudWarn(player, "message.friendship.renew_spark_failed_cap");
            }
            return;
        }
        if (payload.action() == PlayerActionRequest.ACTION_INTERACT && FriendshipManager.isCarrying(player.method_5667())) {
            if (FriendshipManager.tryThrow(world, player)) {
                broadcastHandAction(player, 3, 0);
            }
            return;
        }
        // stop an active link, or fall back to emergency link recovery
        if (payload.action() == PlayerActionRequest.ACTION_INTERACT && FriendshipManager.stopLinkFor(world.method_8503(), player)) {
            return;
        }
        if (payload.action() == PlayerActionRequest.ACTION_INTERACT && FriendshipManager.tryEmergencyLinkRecovery(player)) {
            return;
        }
        // This runs for every action that gets this far, including a PLACE_CARRY request from a
        // player who is not carrying. If dropCarrierOf reports it acted, the request ends here.
        if (FriendshipManager.dropCarrierOf(world, player)) {
            return;
        }
        // When carrying, action 1 drops the carried player
        if (payload.action() == PlayerActionRequest.ACTION_PRANK && FriendshipManager.isCarrying(player.method_5667())) {
            FriendshipManager.dropCarriedPassenger(world, player);
            return;
        }
        // Only requests that got past the branches above need an online target. A missing target
        // ends the request, except that PRANK first checks for nearby customers.
        class_3222 target = findTargetPlayer(world, player, payload.target());
        if (target == null) {
            if (payload.action() == PlayerActionRequest.ACTION_PRANK) {
                handleCustomerPrankAttempt(world, player);
            }
            return;
        }
        if (payload.action() == PlayerActionRequest.ACTION_INTERACT) {
            // A null failure key means the pre-check found nothing wrong. If tryStartLink still
            // fails, the generic action_failed key is shown instead.
            String failureKey = FriendshipManager.linkFailureKey(world, player, target);
            if (failureKey == null && FriendshipManager.tryStartLink(world, player, target)) {
                FriendshipTutorialHelper.markTutorialCompleted(player, "tutorial_link");
            } else {
                FriendshipHudHelper.sendHudError(player, failureKey == null ? "message.friendship.action_failed" : failureKey);
            }
            return;
        }
        if (payload.action() == PlayerActionRequest.ACTION_PRANK) {
            // The remaining cooldown value is passed with the warning, so the client can show how
            // long is left.
            int prankCd = FriendshipManager.prankCooldownRemaining(player);
            if (prankCd > 0) {
                FriendshipHudHelper.sendHudWarn(player, "message.friendship.prank_failed_cooldown", prankCd);
                return;
            }
            if (BigCryIntegration.isLoaded() && BigCryIntegration.isCrying(target)) {
                FriendshipHudHelper.sendHudWarn(player, "message.friendship.prank_failed_crying");
                return;
            }
            // The carry path checks only the level from total points against CARRY_LEVEL, not
            // friend state. Without that modifier, the same request becomes a prank kick.
            if (player.method_5715()) {
                // convert shift to carry; 不判定好友，仅需亲密度等级达到 2
                if (FriendshipManager.levelFor(FriendshipManager.totalPoints(player, target)) < FriendshipUnlocks.CARRY_LEVEL) {
                    FriendshipHudHelper.sendHudError(player, "message.friendship.prank_failed_carry_level");
                    return;
                }
                if (FriendshipManager.tryCarry(world, player, target)) {
                    broadcastHandAction(player, 3, 0);
                    FriendshipTutorialHelper.markTutorialCompleted(player, "tutorial_carry");
                } else {
                    FriendshipHudHelper.sendHudError(player, "message.friendship.prank_failed_carry");
                }
                return;
            }
            String failureKey = FriendshipManager.prankKickFailureKey(world, player, target);
            if (failureKey == null && FriendshipManager.tryPrankKick(world, player, target)) {
                broadcastHandAction(player, 3, 0);
                FriendshipTutorialHelper.markTutorialCompleted(player, "tutorial_prank_kick");
            } else {
                FriendshipHudHelper.sendHudError(player, failureKey == null ? "message.friendship.prank_failed" : failureKey);
            }
        }
    }

    /**
     * Scans every online player on the server, not only this world, for an exact, case-sensitive
     * name match. The requester is skipped, so naming yourself returns null. A null name never
     * matches, because equals(null) is false.
     */
    private class_3222 findTargetPlayer(class_3218 world, class_3222 exclude, String targetName) {
        for (class_3222 other : world.method_8503().method_3760().method_14571()) {
            if (other == exclude || !other.method_5477().getString().equals(targetName)) {
                continue;
            }
            return other;
        }
        return null;
    }

    /**
     * Only warns, and only when a customer is involved; otherwise nothing is sent. First it looks
     * for an entity along the 5-block look vector from the eyes, limited by the squared distance
     * to the method_5745 hit, so entities beyond that hit are ignored. If that finds no customer,
     * any customer within the player's box grown by 5 triggers the same warning once.
     */
    private void handleCustomerPrankAttempt(class_3218 world, class_3222 player) {
        class_239 hit = player.method_5745(5.0D, 0.0F, false);
        class_243 eye = player.method_33571();
        class_243 reach = player.method_5828(1.0F).method_1021(5.0D);
        class_3966 entityHit = class_1675.method_18075(player, eye, eye.method_1019(reach),
                player.method_5829().method_18804(reach).method_1014(1.0D),
                e -> !e.method_7325() && e.method_5863(), eye.method_1025(hit.method_17784()));
        if (entityHit != null && OrderToCookIntegration.isCustomer(entityHit.method_17782())) {
            FriendshipHudHelper.sendHudWarn(player, "message.friendship.prank_failed_customer");
            return;
        }
        for (class_1297 nearby : world.method_8335(player, player.method_5829().method_1014(5.0D))) {
            if (OrderToCookIntegration.isCustomer(nearby)) {
                FriendshipHudHelper.sendHudWarn(player, "message.friendship.prank_failed_customer");
                return;
            }
        }
    }

    /* ---- Server Events ---- */

    private void registerServerEvents() {
        // All join work is queued on the server, in order: load data, sync carry states, restore
        // the link inventory, grant the root advancement, then sync voice status. Failures in the
        // advancement lookup or grant are swallowed so the voice sync still runs.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            server.execute(() -> {
                FriendshipManager.loadPlayerData(player.method_51469(), player);
                FriendshipManager.syncCarryStatesTo(player);
                FriendshipManager.restoreLinkInventoryOnJoin(player);
                // grant the root advancement on join
                try {
                    class_8779 rootAdv = server.method_3851()
                            .method_12896(class_2960.method_60655("friendship", "root"));
                    // The advancement is granted through its "done" criterion and only when the
                    // lookup returns a value, so a missing advancement leaves the player
                    // unchanged.
                    if (rootAdv != null) player.method_14236().method_12878(rootAdv, "done");
                } catch (Exception ignored) {}
                // sync voicechat group status to this player after login
                syncVoiceGroupStatus(player);
            });
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.field_14140;
            // markPlayerOffline runs immediately inside the disconnect callback. Link cleanup is
            // queued with execute and uses the player object captured here.
            FriendshipManager.markPlayerOffline(player);
            server.execute(() -> FriendshipManager.handleLinkDisconnect(server, player));
        });
        // Only player-to-player tracking is handled, so a client that starts seeing another player
        // receives that player's carry state.
        EntityTrackingEvents.START_TRACKING.register((trackedEntity, player) -> {
            if (trackedEntity instanceof class_3222 trackedPlayer) {
                FriendshipManager.syncCarryStateForTrackedPlayer(player, trackedPlayer);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(FriendshipManager::tickServer);
        ServerLifecycleEvents.SERVER_STOPPING.register(FriendshipManager::onServerStopping);
        // Returning false here cancels the death. BigCry gets the first decision: when it should
        // handle the death, the death is allowed here and no revive is tried. Otherwise the death
        // is cancelled exactly when tryReviveOnDeath returns true. Non-player entities always die
        // normally.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof class_3222 sp) {
                if (BigCryIntegration.shouldHandleDeath(sp)) {
                    return true;
                }
                return !FriendshipManager.tryReviveOnDeath(sp, source);
            }
            return true;
        });
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // On this branch the result depends only on the entity type and the held item, with no
            // FriendshipManager state. Customers and players get field_5812, which ends processing
            // of the use on that side.
            if (world.field_9236) {
                if (OrderToCookIntegration.isLoaded() && OrderToCookIntegration.isCustomer(entity)) {
                    return class_1269.field_5812;
                }
                if (entity instanceof class_1657) {
                    return handleClientEntityInteraction(player, hand);
                }
                return class_1269.field_5811;
            }
            if (!(player instanceof class_3222 sp)) {
                return class_1269.field_5811;
            }
            // carry participants cannot right-click non-player entities
            if (!(entity instanceof class_1657) && FriendshipManager.isCarryParticipant(sp.method_5667())) {
                return class_1269.field_5814;
            }
            if (entity instanceof class_1309 living && OrderToCookIntegration.isCustomer(entity)) {
                // Both flags are read before handleInteraction, because the interaction may
                // consume or change the held stack.
                boolean wasEmptyHand = hand == class_1268.field_5808 && sp.method_6047().method_7960();
                boolean wasFlower = hand == class_1268.field_5808 && sp.method_6047().method_31573(class_3489.field_20344);
                class_1269 result = OrderToCookIntegration.handleInteraction(sp, living, hand);
                if (result == class_1269.field_5812 && wasEmptyHand) {
                    broadcastHandAction(sp, 0, 0);
                    // 摸头动画广播给所有观察者（含自己）
                    for (class_3222 p : sp.method_51469().method_18456()) {
                        // The pat animation goes to every player in the world, including the
                        // patter, with a duration value of 13.
                        ServerPlayNetworking.send(p, new NamedActionAnimationPayload(
                            sp.method_5667(), "animation.friendship_pat", 13));
                    }
                }
                if (result == class_1269.field_5812 && wasFlower) {
                    broadcastHandAction(sp, 0, 0);
                }
                return result;
            }
            if (entity instanceof class_1657) {
                if (entity instanceof class_3222 tp) {
                    return handleServerEntityInteraction(sp, tp, hand);
                }
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Only player-on-player attacks are checked. When noDamageBetween is true the attack
            // gets field_5814; this hook does not consult the "nodamage" toggle.
            if (player instanceof class_3222 sp && entity instanceof class_3222 tp) {
                if (FriendshipManager.noDamageBetween(sp, tp)) {
                    return class_1269.field_5814; // cancel PvP interaction
                }
            }
            return class_1269.field_5811;
        });
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof class_3222 victim) {
                // Never blocks damage. It only feeds the damage amount to the achievement check
                // when the source matches class_8111.field_42345.
                if (source.method_49708(class_8111.field_42345)) {
                    FriendshipAchievementHelper.checkPrankFallDamage(victim.method_51469(), victim, amount);
                }
            }
            return true;
        });
    }

    /**
     * Returns field_5812 in the same cases the server branch acts on: an empty main hand, a stack
     * in tag field_20344, a stack with the component read as food on the server, or item
     * field_8574. Otherwise it returns field_5811, letting other handling continue. The item
     * checks read the main-hand stack whatever hand is given.
     */
    private class_1269 handleClientEntityInteraction(class_1657 player, class_1268 hand) {
        if (hand == class_1268.field_5808 && player.method_6047().method_7960()) {
            return class_1269.field_5812;
        }
        class_1799 stack = player.method_6047();
        if (stack.method_31573(class_3489.field_20344)
            || stack.method_57824(class_9334.field_50075) != null
            || stack.method_31574(class_1802.field_8574)) {
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /**
     * Checked in order: carrying, empty hand, flower, food, then item field_8574. Each branch
     * requires the main hand, so inHand and the main-hand stack refer to the same stack whenever a
     * branch is taken. Every branch except the flower one needs friend status. A branch that fails
     * its checks still returns field_5812 after its error message.
     */
    private class_1269 handleServerEntityInteraction(class_3222 sp, class_3222 tp, class_1268 hand) {
        class_1799 inHand = sp.method_5998(hand);
        if (hand == class_1268.field_5808 && FriendshipManager.isCarrying(sp.method_5667())) {
            FriendshipManager.dropCarriedPassengerAtLook(sp.method_51469(), sp);
            return class_1269.field_5812;
        }
        // empty hand on other player (friend)
        if (hand == class_1268.field_5808 && sp.method_6047().method_7960()) {
            if (!FriendshipManager.isFriend(sp.method_51469(), sp, tp)) {
                FriendshipHudHelper.sendHudError(sp, "message.friendship.action_failed");
                return class_1269.field_5812;
            }
            if (FriendshipManager.tryPat(sp.method_51469(), sp, tp)) {
                broadcastHandAction(sp, 0, 0);
                FriendshipTutorialHelper.markTutorialCompleted(sp, "tutorial_headpat");
            } else {
                // The distance is compared as a square. Blocks 4 apart give 16 > 9 and show
                // too_far; blocks 3 apart give 9, which is not greater, so the generic message is
                // shown.
                double headpatDist = 3.0D;
                if (sp.method_24515().method_10262(tp.method_24515()) > headpatDist * headpatDist) {
                    FriendshipHudHelper.sendHudError(sp, "message.friendship.too_far");
                } else {
                    FriendshipHudHelper.sendHudError(sp, "message.friendship.action_failed");
                }
            }
            return class_1269.field_5812;
        }
        if (hand == class_1268.field_5808 && inHand.method_31573(class_3489.field_20344)) {
            if (FriendshipManager.tryGiveFlower(sp.method_51469(), sp, tp)) {
                // The flower is removed only after tryGiveFlower succeeds, so a failed gift keeps
                // the item.
                inHand.method_7934(1);
                broadcastHandAction(sp, 0, 0);
                FriendshipTutorialHelper.markTutorialCompleted(sp, "tutorial_give_flower");
                return class_1269.field_5812;
            }
            FriendshipHudHelper.sendHudError(sp, "message.friendship.action_failed");
            return class_1269.field_5812;
        }
        class_4174 food = inHand.method_57824(class_9334.field_50075);
        if (hand == class_1268.field_5808 && food != null) {
            if (!FriendshipManager.isFriend(sp.method_51469(), sp, tp)) {
                FriendshipHudHelper.sendHudError(sp, "message.friendship.action_failed");
                return class_1269.field_5812;
            }
            // the partner eats one item from the held stack
            tp.method_18866(tp.method_37908(), inHand.method_46651(1), food);
            inHand.method_7934(1);
            tp.method_37908().method_8396(null, tp.method_24515(), class_3417.field_19149, class_3419.field_15248, 1.0F, 1.0F);
            broadcastHandAction(sp, 1, 0);
            FriendshipTutorialHelper.markTutorialCompleted(sp, "tutorial_feed");
            FriendshipAchievementHelper.incrementCounter(
                    sp.method_51469(), sp, tp, AchievementType.FEED_30, 1);
            return class_1269.field_5812;
        }
        if (hand == class_1268.field_5808 && inHand.method_31574(class_1802.field_8574)) {
            if (!FriendshipManager.isFriend(sp.method_51469(), sp, tp)) {
                FriendshipHudHelper.sendHudError(sp, "message.friendship.action_failed");
                return class_1269.field_5812;
            }
            // One potion moves from the giver's hand into the friend's inventory.
            tp.method_31548().method_7398(inHand.method_46651(1));
            inHand.method_7934(1);
            // The sound plays at the receiving friend's position, with volume and pitch lower than
            // the feeding sound.
            tp.method_37908().method_8396(null, tp.method_24515(), class_3417.field_19149, class_3419.field_15248, 0.6F, 0.8F);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /**
     * Sends to every player in the source's world, the source included. In this code, action 0
     * marks pat, flower and customer use, 1 marks feeding and 3 marks throw, carry and kick, with
     * hand always 0.
     */
    private void broadcastHandAction(class_3222 source, int action, int hand) {
        for (class_3222 target : source.method_51469().method_18456()) {
            ServerPlayNetworking.send(target, new HandActionPayload(source.method_5667(), action, hand));
        }
    }

    private void broadcastActionAnimation(class_3222 source, class_3222 targetOwner, int action, int durationTicks) {
        for (class_3222 target : source.method_51469().method_18456()) {
            ServerPlayNetworking.send(target, new ActionAnimationPayload(source.method_5667(), targetOwner.method_5667(), action, durationTicks));
        }
    }
}
