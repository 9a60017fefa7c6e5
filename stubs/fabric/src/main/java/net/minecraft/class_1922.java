// Stand-in for Minecraft's BlockView (class_1922), not the real game: a world seen as blocks.
package net.minecraft;

public interface class_1922 {
}
