/*
 * Registers the mod's payload types with Fabric's PayloadTypeRegistry, pairing each ID with its
 * CODEC so the game can encode and decode it. Types sent from server to client go through playS2C,
 * and types sent from client to server go through playC2S. register has to run before any of these
 * payloads is sent or received.
 */
package cn.dalsatia.friendship.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class NetworkRegistry {
	/**
	 * The private constructor means the class only serves its static register method.
	 */
	private NetworkRegistry() {
	}

	public static void register() {
		// Fourteen server-to-client payloads are registered here, each by its ID and CODEC, so the
		// server can send them to clients.
		PayloadTypeRegistry.playS2C().register(PairStatusPayload.ID, PairStatusPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(PairEventsPayload.ID, PairEventsPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(PlayerDataPayload.ID, PlayerDataPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(TeleportStartedPayload.ID, TeleportStartedPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ReviveStartedPayload.ID, ReviveStartedPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(HandActionPayload.ID, HandActionPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ActionAnimationPayload.ID, ActionAnimationPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(SingleActionAnimationPayload.ID, SingleActionAnimationPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(NamedActionAnimationPayload.ID, NamedActionAnimationPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(CarryStatePayload.ID, CarryStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(LinkStatePayload.ID, LinkStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(HudMessagePayload.ID, HudMessagePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenSettingsPayload.ID, OpenSettingsPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(VoiceGroupStatusPayload.ID, VoiceGroupStatusPayload.CODEC);

		// Twelve client-to-server payloads are registered on the C2S side so the server can decode
		// them when clients send them.
		PayloadTypeRegistry.playC2S().register(PairStatusRequest.ID, PairStatusRequest.CODEC);
		PayloadTypeRegistry.playC2S().register(PairEventsRequest.ID, PairEventsRequest.CODEC);
		PayloadTypeRegistry.playC2S().register(PlayerDataRequest.ID, PlayerDataRequest.CODEC);
		PayloadTypeRegistry.playC2S().register(SkillToggleRequest.ID, SkillToggleRequest.CODEC);
		PayloadTypeRegistry.playC2S().register(TeleportRequest.ID, TeleportRequest.CODEC);
		PayloadTypeRegistry.playC2S().register(FriendRelationRequest.ID, FriendRelationRequest.CODEC);
		PayloadTypeRegistry.playC2S().register(PlayerActionRequest.ID, PlayerActionRequest.CODEC);
		PayloadTypeRegistry.playC2S().register(LinkControlPayload.ID, LinkControlPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(LinkSlotSelectPayload.ID, LinkSlotSelectPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(LinkInventoryOpenPayload.ID, LinkInventoryOpenPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(PlayerSettingsRequest.ID, PlayerSettingsRequest.CODEC);
		PayloadTypeRegistry.playC2S().register(VoiceGroupActionPayload.ID, VoiceGroupActionPayload.CODEC);
	}

}
