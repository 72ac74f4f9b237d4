// Stand-in for Minecraft's LivingEntityRenderer (class_922): a model and its feature layers. Rendering runs the
// pose steps (transforms, scale, the model's angles, the features) over the matrix stack and draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M field_4737;
    protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    public final boolean method_4046(class_3887<T, M> feature) {
        return field_4738.add(feature);
    }

    @Override
    public M method_4038() {
        return field_4737;
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        float bodyYaw = entity.field_6283;
        float animationProgress = method_4045(entity, tickDelta);
        method_4058(entity, matrices, animationProgress, bodyYaw, tickDelta, 1.0F);
        method_4042(entity, matrices, tickDelta);
        float limbDistance = entity.field_42108.method_48570(tickDelta);
        float limbAngle = entity.field_42108.method_48572(tickDelta);
        // Body yaw, head yaw and pitch are read unsmoothed here; Minecraft interpolates them with
        // tickDelta.
        float headYaw = entity.field_6241 - bodyYaw;
        float headPitch = entity.method_36455();
        field_4737.method_2819(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        class_4588 vertices = vertexConsumers.getBuffer(class_1921.method_23578(method_3931(entity)));
        // The overlay here is always the default and the colour always -1, while Minecraft's
        // renderer derives the overlay from hurt and death time, chooses the layer by visibility,
        // and flips and shifts the stack before posing the model.
        field_4737.method_2828(matrices, vertices, light, class_4608.field_21444, -1);
        for (class_3887<T, M> feature : field_4738) {
            feature.method_4199(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
        }
        matrices.method_22909();
    }

    /** Age plus the partial tick. */
    protected float method_4045(T entity, float tickDelta) {
        return entity.field_6012 + tickDelta;
    }

    /** Turns the body to face its yaw. */
    protected void method_4058(T entity, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta, float scale) {
        // Only the yaw turn is applied; Minecraft's version also handles freezing shake, the death
        // tip-over, riptide spin, sleeping and upside-down names.
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
    }

    protected void method_4042(T entity, class_4587 matrices, float tickDelta) {
    }
}
