// Stand-in for Minecraft's ItemRenderer, not the real game: nothing is rendered.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
