// Stand-in for Minecraft's VertexConsumerProvider (class_4597), not the real game: where rendered geometry would go; nothing is drawn.
package net.minecraft;

public interface class_4597 {
}
