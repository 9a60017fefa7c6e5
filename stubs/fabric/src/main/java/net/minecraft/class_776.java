// Stand-in for Minecraft's BlockRenderManager (class_776), not the real game: a part of the client's rendering; nothing is drawn.
package net.minecraft;

public class class_776 {
}
