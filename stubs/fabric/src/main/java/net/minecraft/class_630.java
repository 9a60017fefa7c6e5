// Stand-in for Minecraft's ModelPart (class_630), not the real game: one part's rotation angles.
package net.minecraft;

public class class_630 {
    /** pitch, yaw, roll (radians) */
    public float field_3654;
    public float field_3675;
    public float field_3674;
}
