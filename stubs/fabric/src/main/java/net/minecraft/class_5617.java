// Stand-in for Minecraft's EntityRendererFactory (class_5617), not the real game: builds an entity renderer from a context.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** EntityRendererFactory.Context: the client's renderers, resources and text renderer. */
    final class class_5618 {
        public class_5618(class_898 renderDispatcher, class_918 itemRenderer, class_776 blockRenderManager,
                          class_759 heldItemRenderer, class_3300 resourceManager, class_5599 modelLoader,
                          class_327 textRenderer) {
        }
    }
}
