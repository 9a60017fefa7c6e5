/*
 * Declares the mod's deferred registers, all under the friendship namespace, and the entries
 * placed in them: five particle types, the badge item, the memorial block, its block item and its
 * block entity type. Each entry is a holder whose object is built by its supplier only when its
 * register fires. Calling get() on a holder therefore works only after that registration has run.
 * The registers take effect once they are attached to the mod event bus.
 */
package cn.dalsatia.friendship.neoforge;

import cn.dalsatia.friendship.neoforge.block.FriendshipMemorialBlock;
import cn.dalsatia.friendship.neoforge.block.FriendshipMemorialBlockEntity;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FriendshipNeoForgeRegistries {
    /**
     * The Blocks and Items variants return DeferredBlock and DeferredItem holders from register.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("friendship");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("friendship");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE,
            "friendship"
    );

    // ── Particles ──
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(
            Registries.PARTICLE_TYPE, "friendship"
    );
    /**
     * Passing false leaves these particles subject to the client's particle limiter and settings,
     * instead of always being shown.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FRIENDSHIP_HEAD =
            PARTICLES.register("friendship_head", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FRIENDSHIP_GREENHART =
            PARTICLES.register("friendship_greenhart", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FRIENDSHIP_STAR =
            PARTICLES.register("friendship_star", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FRIENDSHIP_WARMLIGHT =
            PARTICLES.register("friendship_warmlight", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FRIENDSHIP_AURA =
            PARTICLES.register("friendship_aura", () -> new SimpleParticleType(false));

    /**
     * stacksTo(1) makes each badge occupy its own slot.
     */
    public static final DeferredItem<Item> FRIENDSHIP_BADGE = ITEMS.register(
            "friendship_badge",
            () -> new Item(new Item.Properties().stacksTo(1))
    );

    public static final DeferredBlock<FriendshipMemorialBlock> FRIENDSHIP_MEMORIAL = BLOCKS.register(
            "friendship_memorial",
            FriendshipMemorialBlock::new
    );
    /**
     * Shares the block's registry name. FRIENDSHIP_MEMORIAL.get() is called only inside the
     * supplier, which runs after blocks have been registered.
     */
    public static final DeferredItem<BlockItem> FRIENDSHIP_MEMORIAL_ITEM = ITEMS.register(
            "friendship_memorial",
            () -> new BlockItem(FRIENDSHIP_MEMORIAL.get(), new Item.Properties().stacksTo(1))
    );
    /**
     * Only the memorial block may host this block entity, and build(null) passes no data-fixer
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FriendshipMemorialBlockEntity>> FRIENDSHIP_MEMORIAL_BE =
            BLOCK_ENTITIES.register(
                    "friendship_memorial",
                    () -> BlockEntityType.Builder.of(
                            FriendshipMemorialBlockEntity::new,
                            new Block[]{FRIENDSHIP_MEMORIAL.get()}
                    ).build(null)
            );

    /**
     * Only static holders live here, so instantiation is blocked.
     */
    private FriendshipNeoForgeRegistries() {
    }
}
