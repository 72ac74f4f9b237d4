// Stand-in for Minecraft's ArmorFeatureRenderer (class_970): the worn-armor layer, with its inner and outer models.
package net.minecraft;

public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, M> {
    private final A innerModel;
    private final A outerModel;

    public class_970(class_3883<T, M> context, A innerModel, A outerModel, class_1092 modelManager) {
        super(context);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    /**
     * Draws nothing, and modelManager is ignored, unlike Minecraft, where this layer renders the
     * worn armor.
     */
    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
    }
}
