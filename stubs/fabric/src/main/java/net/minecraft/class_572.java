// Stand-in for Minecraft's BipedEntityModel (class_572), not the real game: the arms the mod's carry mixin poses.
package net.minecraft;

public class class_572<T extends class_1309> {
    /** rightArm, leftArm */
    public final class_630 field_3401 = new class_630();
    public final class_630 field_27433 = new class_630();

    /** Target of the mod's carry-arms mixin, named as the mixin names it; the vanilla pose is not modelled. */
    public void setAngles(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
    }
}
