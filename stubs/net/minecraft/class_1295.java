// Stand-in for Minecraft's AreaEffectCloudEntity (class_1295): a lingering cloud with owner, radius, duration and particle.
package net.minecraft;

public class class_1295 extends class_1297 {
    private class_1309 owner;
    private float radius = 3.0f;
    private float radiusGrowth;
    private float radiusOnUse;
    private int duration = 600;
    private int waitTime = 20;
    private class_2394 particle;

    public class_1295(class_1299<? extends class_1295> type, class_1937 world) {
        super(type, world);
    }

    public class_1295(class_1937 world, double x, double y, double z) {
        this(class_1299.field_6083, world);
        method_23327(x, y, z);
    }

    public class_1309 method_5601() {
        return owner;
    }

    public void method_5607(class_1309 owner) {
        this.owner = owner;
    }

    public float method_5599() {
        return radius;
    }

    public void method_5603(float radius) {
        this.radius = radius;
    }

    public void method_5596(float radiusGrowth) {
        this.radiusGrowth = radiusGrowth;
    }

    public void method_5609(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public int method_5605() {
        return duration;
    }

    public void method_5604(int duration) {
        this.duration = duration;
    }

    public void method_5595(int waitTime) {
        this.waitTime = waitTime;
    }

    public class_2394 method_5600() {
        return particle;
    }

    public void method_5608(class_2394 particle) {
        this.particle = particle;
    }

    /** Grows by its growth each tick and is gone once its duration (plus wait time) has passed. */
    @Override
    public void method_5773() {
        super.method_5773();
        // Unlike Minecraft, the cloud applies no effects to entities in range and never uses its
        // radius-on-use. Minecraft also removes the cloud once a growing radius falls below 0.5,
        // not only at zero.
        radius += radiusGrowth;
        if (field_6012 >= waitTime + duration || radius <= 0.0f) {
            method_31472();
        }
    }
}
