// Stand-in for Minecraft's AbstractTexture (class_1044), not the real game: a texture known to the texture manager.
package net.minecraft;

public abstract class class_1044 {
}
