// Stand-in for Minecraft's EntityRendererFactory (class_5617): builds an entity renderer from the context of
// the client's model loader and renderers.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5617.class_5618 context);

    class class_5618 {
        private final class_898 renderDispatcher;
        private final class_918 itemRenderer;
        private final class_776 blockRenderManager;
        private final class_759 heldItemRenderer;
        private final class_3300 resourceManager;
        private final class_5599 modelLoader;
        private final class_327 textRenderer;
        /**
         * Each context makes its own model manager here, while Minecraft's context hands out the
         * client's shared one.
         */
        private final class_1092 modelManager = new class_1092();

        public class_5618(class_898 renderDispatcher, class_918 itemRenderer, class_776 blockRenderManager,
                class_759 heldItemRenderer, class_3300 resourceManager, class_5599 modelLoader, class_327 textRenderer) {
            this.renderDispatcher = renderDispatcher;
            this.itemRenderer = itemRenderer;
            this.blockRenderManager = blockRenderManager;
            this.heldItemRenderer = heldItemRenderer;
            this.resourceManager = resourceManager;
            this.modelLoader = modelLoader;
            this.textRenderer = textRenderer;
        }

        /** The baked root part of a model layer. */
        public class_630 method_32167(class_5601 layer) {
            return modelLoader.method_32072(layer);
        }

        public class_1092 method_48481() {
            return modelManager;
        }

        public class_759 method_43338() {
            return heldItemRenderer;
        }
    }
}
