// Stand-in for Minecraft's BlockRenderDispatcher, not the real game: nothing is rendered.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
