/*
 * Registers the mod's network payloads with NeoForge, 13 sent from client to server and 14 from
 * server to client, and ties each one to its handler. Each registration gives the payload's TYPE,
 * its STREAM_CODEC for encoding and decoding, and a lambda that wraps the handling in
 * context.enqueueWork. Server-bound payloads go to FriendshipNeoForgePayloadHandlers or
 * FriendshipNeoForgeRuntime together with the sending player. Client-bound payloads all go to
 * FriendshipNeoForgeClientState.accept, and the link-state payload can also start the local camera
 * switch. register has to run from the payload-registration event, before any of these payloads is
 * sent.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;
import cn.dalsatia.friendship.neoforge.network.NeoForgeActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeCarryStatePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeFriendRelationRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHandActionPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeHudMessagePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkControlPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkInventoryOpenPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkSlotSelectPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeLinkStatePayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeNamedActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeOpenSettingsPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairEventsPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairEventsRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairStatusPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairStatusRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerActionRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerSettingsRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeRenewSparkRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeReviveStartedPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeSingleActionAnimationPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeSkillToggleRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeTeleportRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeTeleportStartedPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeVoiceGroupActionPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgeVoiceGroupStatusPayload;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static registration code, and the private constructor below keeps it from being
 * instantiated.
 */
public final class FriendshipNeoForgeNetworking {
    /**
     * Both sides register these payloads under this version string. Changing a codec or the set of
     * payloads without changing this value leaves client and server disagreeing on the wire
     * format.
     */
    private static final String PROTOCOL_VERSION = "1";

    private FriendshipNeoForgeNetworking() {
    }

    /**
     * Every TYPE and STREAM_CODEC passes through Objects.requireNonNull. A payload class whose
     * static fields are still unset therefore throws a NullPointerException here at registration,
     * instead of failing later when a packet arrives.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // One registrar carries every registration below, so all of them share PROTOCOL_VERSION.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        // The cast to ServerPlayer holds because playToServer handlers only see packets that a
        // client sent to the server, where context.player() is that sender. Each handler receives
        // the sender plus the decoded request.
        registrar.playToServer(Objects.requireNonNull(NeoForgePairStatusRequest.TYPE), Objects.requireNonNull(NeoForgePairStatusRequest.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handlePairStatus((ServerPlayer) context.player(), payload)));
        registrar.playToServer(Objects.requireNonNull(NeoForgePairEventsRequest.TYPE), Objects.requireNonNull(NeoForgePairEventsRequest.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handlePairEvents((ServerPlayer) context.player(), payload)));
        registrar.playToServer(Objects.requireNonNull(NeoForgePlayerDataRequest.TYPE), Objects.requireNonNull(NeoForgePlayerDataRequest.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handlePlayerData((ServerPlayer) context.player(), payload)));
        registrar.playToServer(Objects.requireNonNull(NeoForgeSkillToggleRequest.TYPE), Objects.requireNonNull(NeoForgeSkillToggleRequest.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handleSkillToggle((ServerPlayer) context.player(), payload)));
        registrar.playToServer(Objects.requireNonNull(NeoForgePlayerSettingsRequest.TYPE), Objects.requireNonNull(NeoForgePlayerSettingsRequest.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handlePlayerSettings((ServerPlayer) context.player(), payload)));
        registrar.playToServer(Objects.requireNonNull(NeoForgeTeleportRequest.TYPE), Objects.requireNonNull(NeoForgeTeleportRequest.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handleTeleport((ServerPlayer) context.player(), payload)));
        registrar.playToServer(Objects.requireNonNull(NeoForgePlayerActionRequest.TYPE), Objects.requireNonNull(NeoForgePlayerActionRequest.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handlePlayerAction((ServerPlayer) context.player(), payload)));
        registrar.playToServer(Objects.requireNonNull(NeoForgeFriendRelationRequest.TYPE), Objects.requireNonNull(NeoForgeFriendRelationRequest.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handleFriendRelation((ServerPlayer) context.player(), payload)));
        // Link control goes to FriendshipNeoForgeRuntime rather than the payload-handler class,
        // and the whole payload is passed along.
        registrar.playToServer(Objects.requireNonNull(NeoForgeLinkControlPayload.TYPE), Objects.requireNonNull(NeoForgeLinkControlPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeRuntime.applyLinkControl((ServerPlayer) context.player(), payload)));
        // Only the slot number is passed on, so the runtime never sees the payload object itself.
        registrar.playToServer(Objects.requireNonNull(NeoForgeLinkSlotSelectPayload.TYPE), Objects.requireNonNull(NeoForgeLinkSlotSelectPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeRuntime.handleLinkSlotSelect((ServerPlayer) context.player(), payload.slot())));
        // The handler uses nothing from the payload: opening the linked inventory depends only on
        // which player sent it.
        registrar.playToServer(Objects.requireNonNull(NeoForgeLinkInventoryOpenPayload.TYPE), Objects.requireNonNull(NeoForgeLinkInventoryOpenPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeRuntime.openLinkInventory((ServerPlayer) context.player())));
        registrar.playToServer(Objects.requireNonNull(NeoForgeRenewSparkRequest.TYPE), Objects.requireNonNull(NeoForgeRenewSparkRequest.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handleRenewSpark((ServerPlayer) context.player(), payload)));
        registrar.playToServer(Objects.requireNonNull(NeoForgeVoiceGroupActionPayload.TYPE), Objects.requireNonNull(NeoForgeVoiceGroupActionPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgePayloadHandlers.handleVoiceGroupAction((ServerPlayer) context.player(), payload)));

        // From here on the payloads are client-bound. Each accept call hands the decoded payload
        // to the client-side state holder, so FriendshipNeoForgeClientState must offer an accept
        // that takes each of these payload types.
        registrar.playToClient(Objects.requireNonNull(NeoForgePairStatusPayload.TYPE), Objects.requireNonNull(NeoForgePairStatusPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        registrar.playToClient(Objects.requireNonNull(NeoForgePairEventsPayload.TYPE), Objects.requireNonNull(NeoForgePairEventsPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        registrar.playToClient(Objects.requireNonNull(NeoForgePlayerDataPayload.TYPE), Objects.requireNonNull(NeoForgePlayerDataPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        registrar.playToClient(Objects.requireNonNull(NeoForgeTeleportStartedPayload.TYPE), Objects.requireNonNull(NeoForgeTeleportStartedPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        registrar.playToClient(Objects.requireNonNull(NeoForgeReviveStartedPayload.TYPE), Objects.requireNonNull(NeoForgeReviveStartedPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        registrar.playToClient(Objects.requireNonNull(NeoForgeHandActionPayload.TYPE), Objects.requireNonNull(NeoForgeHandActionPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        registrar.playToClient(Objects.requireNonNull(NeoForgeActionAnimationPayload.TYPE), Objects.requireNonNull(NeoForgeActionAnimationPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        registrar.playToClient(Objects.requireNonNull(NeoForgeCarryStatePayload.TYPE), Objects.requireNonNull(NeoForgeCarryStatePayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        registrar.playToClient(Objects.requireNonNull(NeoForgeHudMessagePayload.TYPE), Objects.requireNonNull(NeoForgeHudMessagePayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        registrar.playToClient(Objects.requireNonNull(NeoForgeOpenSettingsPayload.TYPE), Objects.requireNonNull(NeoForgeOpenSettingsPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        // The link-state handler is the only client-bound one that does more than call accept.
        registrar.playToClient(Objects.requireNonNull(NeoForgeLinkStatePayload.TYPE), Objects.requireNonNull(NeoForgeLinkStatePayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> {
                    // The state is stored before the camera check, and both run in the same queued
                    // task, so they always happen in this order.
                    FriendshipNeoForgeClientState.accept(payload);
                    // 如果联动状态变为激活，且 local player 是控制者，初始化摄像机切换
                    if (payload.active()) {
                        // mc.player is null when no local player exists, for example before
                        // joining a world, and the null check keeps the UUID comparison from
                        // throwing. A controller UUID that names someone else leaves the camera
                        // unchanged.
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.player != null && mc.player.getUUID().equals(payload.controller())) {
                            // An inactive payload never reaches this call, so this handler does
                            // not switch the camera back.
                            FriendshipNeoForgeClient.initLinkCameraSwitch();
                        }
                    }
                }));
        // Voice-group status is stored through accept, like the other plain client-bound payloads.
        registrar.playToClient(Objects.requireNonNull(NeoForgeVoiceGroupStatusPayload.TYPE), Objects.requireNonNull(NeoForgeVoiceGroupStatusPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        // Named and single action animations are separate payload types from
        // NeoForgeActionAnimationPayload, each with its own codec. All three still reach the same
        // accept entry point.
        registrar.playToClient(Objects.requireNonNull(NeoForgeNamedActionAnimationPayload.TYPE), Objects.requireNonNull(NeoForgeNamedActionAnimationPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
        // Each payload is matched by its TYPE when it arrives, so the order of these registrations
        // does not link any two payloads together.
        registrar.playToClient(Objects.requireNonNull(NeoForgeSingleActionAnimationPayload.TYPE), Objects.requireNonNull(NeoForgeSingleActionAnimationPayload.STREAM_CODEC),
                (payload, context) -> context.enqueueWork(() -> FriendshipNeoForgeClientState.accept(payload)));
    }
}
