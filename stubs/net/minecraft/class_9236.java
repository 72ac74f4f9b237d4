// Stand-in for Minecraft's AbstractWindChargeEntity (class_9236): a straight-flying charge that bursts where it hits.
package net.minecraft;

public abstract class class_9236 extends class_1676 {
    protected static final class_5362 field_50137 = new class_5362();

    protected class_9236(class_1299<? extends class_9236> type, class_1937 world) {
        super(type, world);
    }

    protected class_9236(class_1299<? extends class_9236> type, class_1937 world, class_1297 owner, double x, double y, double z) {
        this(type, world);
        this.method_7432(owner);
        this.method_5814(x, y, z);
    }

    // The burst itself (an explosion with the wind charge's behaviour).
    protected abstract void method_55055(class_243 pos);

    @Override
    protected void method_7454(class_3966 entityHitResult) {
        // Minecraft's wind charge also damages the struck entity before bursting; here an entity
        // hit only bursts.
        burst();
    }

    @Override
    protected void onBlockHit(class_2338 pos, class_243 hitPos) {
        burst();
    }

    private void burst() {
        if (!this.method_37908().method_8608()) {
            this.method_55055(this.method_19538());
            this.method_31472();
        }
    }

    @Override
    protected double gravity() {
        return 0.0;
    }

    @Override
    protected float drag() {
        return 1.0f;
    }
}
