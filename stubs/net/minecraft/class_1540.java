// Stand-in for Minecraft's FallingBlockEntity (class_1540): a block that falls and is placed again where it lands.
package net.minecraft;

public class class_1540 extends class_1297 {
    public boolean field_7193 = true;
    private class_2680 blockState;
    private float fallHurtAmount;
    private int fallHurtMax = 40;

    public class_1540(class_1299<? extends class_1540> type, class_1937 world) {
        super(type, world);
    }

    /** Turns the block at pos into a falling block: the block is cleared and the entity spawned in its place. */
    public static class_1540 method_40005(class_1937 world, class_2338 pos, class_2680 state) {
        class_1540 entity = new class_1540(class_1299.field_6089, world);
        entity.blockState = state;
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        world.method_8649(entity);
        return entity;
    }

    /** How much damage per block fallen it deals to entities it lands on, and the cap. */
    public void method_6965(float fallHurtAmount, int fallHurtMax) {
        this.fallHurtAmount = fallHurtAmount;
        this.fallHurtMax = fallHurtMax;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_31481() || this.method_5765() || this.method_37908().method_8608()) {
            return;
        }
        class_243 v = this.method_18798();
        class_243 next = this.method_19538().method_1031(v.field_1352, v.field_1351 - 0.04, v.field_1350);
        class_2338 below = class_2338.method_49638(next);
        if (!this.method_37908().method_8320(below).method_26215()) {
            class_2338 landing = below.method_10084();
            if (this.blockState != null && this.method_37908().method_8320(landing).method_26215()) {
                this.method_37908().method_8652(landing, this.blockState, 3);
            }
            this.method_31472();
            return;
        }
        this.method_33574(next);
        this.method_18800(v.field_1352 * 0.98, (v.field_1351 - 0.04) * 0.98, v.field_1350 * 0.98);
    }
}
