package cn.dalsatia.friendship.neoforge.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 友谊纪念碑 (NeoForge): the same block as the Fabric block/FriendshipMemorialBlock, in Mojang names.
 */
public class FriendshipMemorialBlock extends Block implements EntityBlock {

    /**
     * Full width on X and full height, but Z only from 3 to 13: a 10-pixel-thick slab centred in
     * the block.
     */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 3.0, 16.0, 16.0, 13.0);

    public FriendshipMemorialBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(50.0f, 1200.0f)
                .requiresCorrectToolForDrops()
                .noOcclusion());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FriendshipMemorialBlockEntity(pos, state);
    }

    /**
     * 右键打印碑文到聊天框
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // On the client no chat lines are sent, but the same result is returned.
        if (world.isClientSide) return InteractionResult.SUCCESS;
        BlockEntity be = world.getBlockEntity(pos);
        if (be instanceof FriendshipMemorialBlockEntity memorial) {
            player.displayClientMessage(Component.literal("====================").withStyle(ChatFormatting.GOLD), false);
            player.displayClientMessage(Component.translatable("message.friendship.memorial.title").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            player.displayClientMessage(Component.translatable("message.friendship.memorial.desc",
                    memorial.getPlayer1Name(), memorial.getPlayer2Name(), memorial.getAwardKnownDays()).withStyle(ChatFormatting.YELLOW), false);
            player.displayClientMessage(Component.literal("====================").withStyle(ChatFormatting.GOLD), false);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * 客户端粒子效果
     */
    @Override
    public void animateTick(BlockState state, Level world, BlockPos pos, RandomSource random) {
        // Passes on about 1 call in 25. The particle starts within ±0.175 of the centre on X and Z
        // and 1.05 to 1.40 above the base.
        if (random.nextInt(25) != 0) return;
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.35;
        double y = pos.getY() + 1.05 + random.nextDouble() * 0.35;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.35;
        world.addParticle(ParticleTypes.END_ROD, x, y, z, 0.0, 0.012, 0.0);
    }

    /**
     * 重写方块拆除后的逻辑：只有创造模式或钻石级及以上的镐子才执行原版掉落，否则直接摧毁
     */
    @Override
    public void playerDestroy(Level world, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Only a creative player, or a pickaxe able to harvest obsidian, gets the super
        // call and whatever drops it yields; anyone else breaks the block without that call.
        boolean canOverrideProtection = player.getAbilities().instabuild
                || (tool.getItem() instanceof PickaxeItem && tool.isCorrectToolForDrops(Blocks.OBSIDIAN.defaultBlockState()));

        if (canOverrideProtection) {
            super.playerDestroy(world, player, pos, state, blockEntity, tool);
        }

        // Runs whether or not the super call ran, and only on the client.
        if (world.isClientSide) {
            world.addDestroyBlockEffect(pos, state);
        }
    }
}
