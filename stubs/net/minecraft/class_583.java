// Stand-in for Minecraft's EntityModel (class_583): a model posed from an entity each frame; drawing draws nothing.
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public float field_3447;
    public boolean field_3449;
    public boolean field_3448 = true;

    protected class_583() {
    }

    /** Poses the parts from the entity's walk, age and look. */
    public abstract void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch);

    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
    }

    public final void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        method_2828(matrices, vertices, light, overlay, -1);
    }

    /** Copies the swing, riding and child state to another model. */
    public void method_17081(class_583<T> other) {
        other.field_3447 = this.field_3447;
        other.field_3449 = this.field_3449;
        other.field_3448 = this.field_3448;
    }
}
