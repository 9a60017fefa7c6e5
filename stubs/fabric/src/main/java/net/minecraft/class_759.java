// Stand-in for Minecraft's HeldItemRenderer (class_759), not the real game: a part of the client's rendering; nothing is drawn.
package net.minecraft;

public class class_759 {
}
