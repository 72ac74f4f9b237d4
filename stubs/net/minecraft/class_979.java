// Stand-in for Minecraft's ElytraFeatureRenderer (class_979): the elytra layer and its wing model.
package net.minecraft;

public class class_979<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
    private static final class_5601 ELYTRA = new class_5601(class_2960.method_60656("elytra"), "main");

    private final class_563<T> field_4852;

    public class_979(class_3883<T, M> context, class_5599 loader) {
        super(context);
        this.field_4852 = new class_563<>(loader.method_32072(ELYTRA));
    }

    /**
     * Draws nothing, unlike Minecraft, which renders the elytra on an entity wearing one.
     */
    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
    }
}
