// Stand-in for Minecraft's ClientboundSetCarriedItemPacket, not the real game: selects a hotbar slot on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetCarriedItemPacket implements Packet<ClientGamePacketListener> {
    private final int slot;

    public ClientboundSetCarriedItemPacket(int slot) {
        this.slot = slot;
    }

    public int getSlot() { return slot; }

    @Override public String toString() { return "SetCarriedItem[" + slot + "]"; }
}
