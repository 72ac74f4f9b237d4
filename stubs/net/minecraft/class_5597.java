// Stand-in for Minecraft's SinglePartEntityModel (class_5597): an entity model drawn from one root part.
package net.minecraft;

public abstract class class_5597<E extends class_1297> extends class_583<E> {
    protected class_5597() {
    }

    public abstract class_630 method_32008();

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        method_32008().method_22699(matrices, vertices, light, overlay, color);
    }

    /** The stand-in's model for vanilla renderers: one root part, no posing of its own. */
    static <E extends class_1297> class_5597<E> ofRoot(class_630 root) {
        return new class_5597<E>() {
            @Override
            public class_630 method_32008() {
                return root;
            }

            @Override
            public void method_2819(E entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
            }
        };
    }
}
