// Stand-in for Minecraft's PlayerAbilities (class_1656), not the real game.
package net.minecraft;

public class class_1656 {
    /** creativeMode */
    public boolean field_7477;
}
