// Stand-in for Minecraft's BipedEntityModel (class_572): a two-armed body model with arm poses and a sneak flag.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    protected final class_630 root;
    public class_572.class_573 field_3399 = class_572.class_573.field_3409;
    public class_572.class_573 field_3395 = class_572.class_573.field_3409;
    public boolean field_3400;

    public class_572(class_630 root) {
        this.root = root;
    }

    /**
     * Poses nothing here, while Minecraft's biped model turns the head, arms and legs from these
     * arguments.
     */
    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        root.method_22699(matrices, vertices, light, overlay, color);
    }

    public enum class_573 {
        field_3409,
        field_3410,
        field_3406,
        field_3403,
        field_3407,
        field_3405,
        field_3408
    }
}
