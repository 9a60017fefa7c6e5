// Stand-in for Minecraft's TextContent (class_7417), not the real game: what a text node holds (literal or translatable).
package net.minecraft;

public interface class_7417 {
}
