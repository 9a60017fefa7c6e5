// Stand-in for Minecraft's EntityModelLoader (class_5599), not the real game: a part of the client's rendering; nothing is drawn.
package net.minecraft;

public class class_5599 {
}
