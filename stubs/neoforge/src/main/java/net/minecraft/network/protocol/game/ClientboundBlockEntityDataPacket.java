// Stand-in for Minecraft's ClientboundBlockEntityDataPacket, not the real game: a block entity's update tag.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        // Gives getUpdateTag null where the game passes the level's registry access.
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getUpdateTag(null));
    }

    public BlockPos getPos() { return pos; }
}
