// Stand-in for Minecraft's ServerPlayerGameMode, not the real game: the game mode and item use.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameType; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        player.getAbilities().instabuild = type == GameType.CREATIVE;
        player.getAbilities().mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        return true;
    }

    public InteractionResult useItem(ServerPlayer p, Level level, ItemStack stack, InteractionHand hand) {
        if (gameType == GameType.SPECTATOR || stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().use(level, p, hand);
    }

    /** Uses the clicked block: its useWithoutItem when the hand is empty or the player is not sneaking, else the item. */
    public InteractionResult useItemOn(ServerPlayer p, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (gameType == GameType.SPECTATOR) return InteractionResult.PASS;
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (!p.isShiftKeyDown() || stack.isEmpty()) {
            InteractionResult r = state.useWithoutItem(level, p, hit);
            if (r.consumesAction()) return r;
        }
        return stack.isEmpty() ? InteractionResult.PASS : useItem(p, level, stack, hand);
    }

    /** The player breaks the block at pos: it is removed, then (unless creative) the block's playerDestroy runs with the held tool. */
    public boolean destroyBlock(net.minecraft.core.BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || gameType == GameType.SPECTATOR) return false;
        var be = level.getBlockEntity(pos);
        level.removeBlock(pos, false);
        if (!player.isCreative()) state.getBlock().playerDestroy(level, player, pos, state, be, player.getMainHandItem());
        return true;
    }
}
