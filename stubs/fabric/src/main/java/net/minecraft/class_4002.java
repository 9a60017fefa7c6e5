// Stand-in for Minecraft's SpriteProvider (class_4002), not the real game: a particle type's sprite set (no textures here).
package net.minecraft;

public interface class_4002 {
}
