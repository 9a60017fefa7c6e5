// Stand-in for Minecraft's PlayerEntityRenderer (class_1007), not the real game: the render call the mod's GeckoLib mixin hooks; nothing is drawn.
package net.minecraft;

public class class_1007 {
    /** render: target of the mod's player-render mixin, named as the mixin names it; nothing is drawn. */
    public void method_4215(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }
}
