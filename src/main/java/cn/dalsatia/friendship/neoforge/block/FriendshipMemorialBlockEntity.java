/*
 * Block entity for a friendship memorial. It stores two player names, two UUID strings, a memorial
 * level and a known-days count that is kept at 1 or more. setData replaces all fields, marks the
 * entity dirty and pushes a block update when it is in a world. The same saveAdditional writes
 * both the saved NBT and the client sync tag, so the client receives exactly the persisted fields.
 */
package cn.dalsatia.friendship.neoforge.block;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 纪念碑方块实体。
 * 存储两个玩家的名字与 UUID、纪念等级以及相识天数。
 */
public class FriendshipMemorialBlockEntity extends BlockEntity {
    private String player1Name = "";
    private String player2Name = "";
    private String player1UUID = "";
    private String player2UUID = "";
    private int memorialLevel = 0;
    /**
     * Starts at 1 and is clamped to at least 1 in every setter, getter, save and load.
     */
    private int awardKnownDays = 1;

    public FriendshipMemorialBlockEntity(BlockPos pos, BlockState state) {
        super(FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL_BE.get(), pos, state);
    }

    public FriendshipMemorialBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Five-argument form that sets the known-days count to 1.
     */
    public void setData(String p1n, String p2n, String p1u, String p2u, int lvl) {
        setData(p1n, p2n, p1u, p2u, lvl, 1);
    }

    public void setData(String p1n, String p2n, String p1u, String p2u, int lvl, int days) {
        this.player1Name = p1n;
        this.player2Name = p2n;
        this.player1UUID = p1u;
        this.player2UUID = p2u;
        this.memorialLevel = lvl;
        // Values below 1 are raised. For example, 0 or -5 is stored as 1.
        this.awardKnownDays = Math.max(1, days);
        setChanged();
        // level is null before the entity is placed in a world, so only the dirty flag is set
        // then. Flag 3 notifies neighbours and sends the change to clients.
        if (this.level != null) {
            this.level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public String getPlayer1Name() { return player1Name; }
    public String getPlayer2Name() { return player2Name; }
    public String getPlayer1UUID() { return player1UUID; }
    public String getPlayer2UUID() { return player2UUID; }
    public int getMemorialLevel() { return memorialLevel; }
    public int getAwardKnownDays() { return Math.max(1, awardKnownDays); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("p1n", player1Name);
        tag.putString("p2n", player2Name);
        tag.putString("p1u", player1UUID);
        tag.putString("p2u", player2UUID);
        tag.putInt("lvl", memorialLevel);
        tag.putInt("days", getAwardKnownDays());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        player1Name = tag.getString("p1n");
        player2Name = tag.getString("p2n");
        player1UUID = tag.getString("p1u");
        player2UUID = tag.getString("p2u");
        memorialLevel = tag.getInt("lvl");
        // Tags written without "days" load as 1. The other missing keys read as empty strings or
        // 0.
        awardKnownDays = tag.contains("days") ? Math.max(1, tag.getInt("days")) : 1;
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only this entity's extra fields go into the tag, with no position or type id, which is
        // enough for the client to refresh its copy.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }
}
