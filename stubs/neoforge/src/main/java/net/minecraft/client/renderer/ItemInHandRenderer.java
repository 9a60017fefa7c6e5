// Stand-in for Minecraft's ItemInHandRenderer, not the real game: nothing is rendered.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
