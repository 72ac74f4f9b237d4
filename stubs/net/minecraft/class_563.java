// Stand-in for Minecraft's ElytraEntityModel (class_563): the two elytra wings.
package net.minecraft;

public class class_563<T extends class_1309> extends class_583<T> {
    private final class_630 root;

    public class_563(class_630 root) {
        this.root = root;
    }

    /**
     * Poses nothing here, while Minecraft's elytra model spreads or folds the wings from the
     * entity's state.
     */
    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
    }

    public void method_17079(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        method_2819(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        root.method_22699(matrices, vertices, light, overlay, color);
    }
}
