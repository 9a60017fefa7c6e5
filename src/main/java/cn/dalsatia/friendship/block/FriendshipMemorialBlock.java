/*
 * Defines the memorial block: a thin plate-shaped box, a block entity per placement, chat output
 * of the inscription on use, occasional particles above it, and a break hook that decides whether
 * the normal drop path runs. The use hook and the break hook both branch on world.field_9236. The
 * use hook reads the names and day count kept in FriendshipMemorialBlockEntity.
 */
package cn.dalsatia.friendship.block;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * 友谊纪念碑
 */
public class FriendshipMemorialBlock extends class_2248 implements class_2343 {

    /**
     * Coordinates are in sixteenths of a block: full width and height along X and Y, but only 3 to
     * 13 along Z, a plate 10 pixels thick centred in the block.
     */
    private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 3.0, 16.0, 16.0, 13.0);

    public FriendshipMemorialBlock() {
        super(class_4970.class_2251.method_9637()
                .method_9629(50.0f, 1200.0f)
                .method_29292()
                .method_22488());
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The same box is returned for every state and position.
        return SHAPE;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each placed block gets a fresh entity with empty names, level 0 and one day until
        // setData fills them.
        return new FriendshipMemorialBlockEntity(pos, state);
    }

    /**
     * 右键打印碑文到聊天框
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        // When field_9236 is true nothing is sent, yet both branches return field_5812, so the
        // caller sees the same outcome either way.
        if (world.field_9236) return class_1269.field_5812;
        class_2586 be = world.method_8321(pos);
        // If the entity at pos is missing or of another type, no lines are sent but the same
        // result is still returned.
        if (be instanceof FriendshipMemorialBlockEntity memorial) {
            player.method_7353(class_2561.method_43470("====================").method_27692(class_124.field_1065), false);
            player.method_7353(class_2561.method_43471("message.friendship.memorial.title").method_27695(class_124.field_1065, class_124.field_1067), false);
            // The description key gets three arguments in this order: first name, second name,
            // then the day count, which the entity never reports below 1.
            player.method_7353(class_2561.method_43469("message.friendship.memorial.desc",
                    memorial.getPlayer1Name(), memorial.getPlayer2Name(), memorial.getAwardKnownDays()).method_27692(class_124.field_1054), false);
            player.method_7353(class_2561.method_43470("====================").method_27692(class_124.field_1065), false);
        }
        return class_1269.field_5812;
    }

    /**
     * 客户端粒子效果
     */
    @Override
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        // method_43048(25) yields 0 to 24 and only 0 passes, so about one call in 25 spawns a
        // particle.
        if (random.method_43048(25) != 0) return;
        // X and Z stray at most 0.175 from the centre, and Y lies 1.05 to 1.40 above the block's
        // base; e.g. a random value of 0.9 gives x = pos + 0.5 + 0.4 * 0.35 = pos + 0.64.
        double x = pos.method_10263() + 0.5 + (random.method_43058() - 0.5) * 0.35;
        double y = pos.method_10264() + 1.05 + random.method_43058() * 0.35;
        double z = pos.method_10260() + 0.5 + (random.method_43058() - 0.5) * 0.35;
        // The particle is given only a small upward speed of 0.012.
        world.method_8406(class_2398.field_11207, x, y, z, 0.0, 0.012, 0.0);
    }

    /**
     * 重写方块拆除后的逻辑：只有创造模式或钻石级及以上的镐子才执行原版掉落，否则直接摧毁
     */
    @Override
    public void method_9556(class_1937 world, class_1657 player, class_2338 pos, class_2680 state,
                            @Nullable class_2586 blockEntity, class_1799 tool) {
        // Only a creative player, or a class_1810 tool able to harvest obsidian, gets the
        // super call and whatever drops it yields; anyone else breaks the block without that call.
        boolean canOverrideProtection = player.method_31549().field_7477
                || (tool.method_7909() instanceof class_1810 && tool.method_7951(class_2246.field_10540.method_9564()));

        if (canOverrideProtection) {
            super.method_9556(world, player, pos, state, blockEntity, tool);
        }

        // This runs whether or not the drop path above was taken.
        if (world.field_9236) {
            world.method_31595(pos, state);
        }
    }
}
