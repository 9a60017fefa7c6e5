// Stand-in for Minecraft's BipedEntityModel (class_572), not the real game: the arms the mod's carry mixin poses.
package net.minecraft;

public class class_572<T extends class_1309> {
    /** rightArm, leftArm */
    public final class_630 field_3401 = new class_630();
    public final class_630 field_27433 = new class_630();

    /** setAngles: target of the mod's carry-arms mixin; the vanilla pose is not modelled. */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
    }
}
