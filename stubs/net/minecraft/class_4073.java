// Stand-in for Minecraft's HorseArmorFeatureRenderer (class_4073): the horse-armor layer.
package net.minecraft;

public class class_4073 extends class_3887<class_1498, class_583<class_1498>> {
    public class_4073(class_3883<class_1498, class_583<class_1498>> context) {
        super(context);
    }

    /**
     * Draws nothing here; the game renders worn horse armor.
     */
    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_1498 entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
    }
}
