// Stand-in for Minecraft's MultiBufferSource, not the real game: vertex buffers are not modelled.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
