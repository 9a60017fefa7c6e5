// Stand-in for NeoForge's PacketDistributor, not the real loader: sends payloads through PayloadRouter.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        PayloadRouter.sendToClient(player, payload);
        for (CustomPacketPayload p : more) PayloadRouter.sendToClient(player, p);
    }

    /** From the local client: the payload arrives on the server as sent by PayloadRouter.getLocalPlayer(). */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        ServerPlayer from = PayloadRouter.getLocalPlayer();
        if (from == null) throw new IllegalStateException("No local client is connected");
        PayloadRouter.sendFromClient(from, payload);
        for (CustomPacketPayload p : more) PayloadRouter.sendFromClient(from, p);
    }
}
