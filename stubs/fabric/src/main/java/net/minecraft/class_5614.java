// Stand-in for Minecraft's BlockEntityRendererFactory (class_5614), not the real game: builds a block entity renderer from a context.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    /** BlockEntityRendererFactory.Context: what a renderer may use. */
    final class class_5615 {
        private final class_327 textRenderer;

        public class_5615(class_327 textRenderer) {
            this.textRenderer = textRenderer;
        }

        /** getTextRenderer */
        public class_327 method_32143() {
            return textRenderer;
        }
    }
}
