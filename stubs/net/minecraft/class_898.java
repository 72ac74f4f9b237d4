// Stand-in for Minecraft's EntityRenderDispatcher (class_898): the client's entity renderers; holds the held-item renderer.
package net.minecraft;

public class class_898 {
    private final class_759 heldItemRenderer;

    public class_898(class_759 heldItemRenderer) {
        this.heldItemRenderer = heldItemRenderer;
    }

    public class_759 method_43336() {
        return heldItemRenderer;
    }
}
