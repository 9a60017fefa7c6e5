/*
 * Draws two camera-facing text lines above each memorial block entity, built from its stored names
 * and level. The transform is saved, moved to half a block above the block's top centre, turned
 * with the camera's rotation so the text faces the viewer, then scaled down. Both lines are drawn,
 * and the transform is restored so later renders are unaffected.
 */
package cn.dalsatia.friendship.block;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Matrix4f;

/**
 * 纪念碑方块实体渲染器
 * 在方块上方渲染双方昵称与等级
 */
@Environment(EnvType.CLIENT)
public class FriendshipMemorialBER implements class_827<FriendshipMemorialBlockEntity> {

    private final class_327 textRenderer;

    public FriendshipMemorialBER(class_5614.class_5615 ctx) {
        this.textRenderer = ctx.method_32143();
    }

    @Override
    public void method_3569(FriendshipMemorialBlockEntity be, float tickDelta,
                            class_4587 matrices, class_4597 vertices,
                            int light, int overlay) {
        String p1 = be.getPlayer1Name();
        String p2 = be.getPlayer2Name();
        int lvl = be.getLevel();
        // Names default to empty strings in the block entity, so a memorial with no recorded pair
        // draws nothing, while one empty name still draws, e.g. "A ♡ ".
        if (p1.isEmpty() && p2.isEmpty()) return;

        String line1 = p1 + " ♡ " + p2;
        String line2 = "Lv " + lvl;

        class_4184 camera = class_310.method_1551().field_1773.method_19418();

        matrices.method_22903();
        matrices.method_22904(0.5, 1.5, 0.5);
        matrices.method_22907(camera.method_23767());
        // The negative X and Y flip both axes of the text plane, and 0.025 makes one text unit a
        // fortieth of a block.
        matrices.method_22905(-0.025f, -0.025f, 0.025f);

        Matrix4f m4f = matrices.method_23760().method_23761();
        // Half the text width, negated, centres each line on the block; a 60-unit line starts at x
        // = -30.
        float h1 = -textRenderer.method_1727(line1) / 2.0f;
        float h2 = -textRenderer.method_1727(line2) / 2.0f;

        // With Y flipped, y = -10 sits above y = 4, so the names line is drawn over the level
        // line.
        textRenderer.method_27521(line1, h1, -10, class_124.field_1076.method_532(), false,
                m4f, vertices, class_327.class_6415.field_33993, 0x40000000, light);
        textRenderer.method_27521(line2, h2, 4, class_124.field_1065.method_532(), false,
                m4f, vertices, class_327.class_6415.field_33993, 0x40000000, light);

        matrices.method_22909();
    }
}
