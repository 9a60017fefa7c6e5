/*
 * Draws a floating two-line label above a memorial block entity: the two stored player names
 * joined by a heart in light purple, and the level in gold beneath. Each frame the pose is lifted
 * above the block centre, turned to the camera and shrunk to world size before both lines are
 * queued.
 */
package cn.dalsatia.friendship.neoforge.client.block;

import cn.dalsatia.friendship.neoforge.block.FriendshipMemorialBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.joml.Matrix4f;

/**
 * BlockEntityRenderer：在纪念之愿方块上空显示两个名字（玩家1 ♡ 玩家2）和等级。
 * 文字始终面向玩家（billboard），带紫色文字和金色等级。
 */
public class FriendshipMemorialBER implements BlockEntityRenderer<FriendshipMemorialBlockEntity> {
    private final Font font;

    public FriendshipMemorialBER(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.getFont();
    }

    @Override
    public void render(FriendshipMemorialBlockEntity be, float tickDelta,
                       PoseStack matrices, MultiBufferSource vertices,
                       int light, int overlay) {
        String p1 = be.getPlayer1Name();
        String p2 = be.getPlayer2Name();
        int lvl = be.getMemorialLevel();

        // Nothing is drawn only when both names are empty; one missing name still renders, e.g. "
        // ♡ Bob".
        if (p1.isEmpty() && p2.isEmpty()) return;

        String line1 = p1 + " ♡ " + p2;
        String line2 = "Lv " + lvl;

        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();

        // popPose undoes every change below, so this transform doesn't leak into later renderers
        // sharing the stack.
        matrices.pushPose();
        // Position: centered on block, 1.5 blocks above
        matrices.translate(0.5, 1.5, 0.5);

        // Billboard: always face the player
        matrices.mulPose(camera.rotation());
        // Small scale so text is readable but not huge
        float scale = 0.025f;
        // Negative X and Y make the text upright and unmirrored in the camera-facing frame; at
        // 0.025, one font pixel is 1/40 of a block.
        matrices.scale(-scale, -scale, scale);

        Matrix4f m4f = matrices.last().pose();

        // Line 1: names (purple text with dark background)
        float h1 = -font.width(line1) / 2f;
        // Negated half-width centres each line: a 60-pixel line spans -30 to +30.
        float h2 = -font.width(line2) / 2f;

        int bgColor = 0x40000000; // semi-transparent dark background
        int purpleText = ChatFormatting.LIGHT_PURPLE.getColor();
        int goldText = ChatFormatting.GOLD.getColor();

        // Render text
        font.drawInBatch(line1, h1, -10, purpleText, false, m4f, vertices,
            Font.DisplayMode.NORMAL, bgColor, light);
        // The names sit at y -10, above the anchor, and the level at y 4, below it.
        font.drawInBatch(line2, h2, 4, goldText, false, m4f, vertices,
            Font.DisplayMode.NORMAL, bgColor, light);

        matrices.popPose();
    }
}
