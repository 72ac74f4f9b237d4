// Stand-in for Minecraft's ItemEntity (class_1542): an item stack lying or falling in the world.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        this.method_5814(x, y, z);
        this.stack = stack;
        class_5819 random = this.method_59922();
        this.method_18800(random.method_43058() * 0.2 - 0.1, 0.2, random.method_43058() * 0.2 - 0.1);
    }

    public class_1799 method_6983() {
        return this.stack;
    }

    public void method_6982(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    public boolean method_6977() {
        return this.pickupDelay > 0;
    }

    /** Falls until it rests on a block; an emptied stack removes the entity. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().method_8608() || this.method_31481()) {
            return;
        }
        if (this.stack == null || this.stack.method_7960()) {
            this.method_31472();
            return;
        }
        // Every positive delay counts down here, while Minecraft leaves 32767 as a delay that
        // never ends.
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        // Unlike Minecraft, this stub keeps no age, so the item never despawns.
        class_243 v = this.method_18798();
        if (this.method_24828() && v.method_1027() < 1.0E-6) {
            return;
        }
        class_243 next = this.method_19538().method_1031(v.field_1352, v.field_1351 - 0.04, v.field_1350);
        if (!this.method_37908().method_8320(class_2338.method_49638(next)).method_26215()) {
            this.method_18800(0.0, 0.0, 0.0);
            this.method_24830(true);
            return;
        }
        this.method_33574(next);
        this.method_18800(v.field_1352 * 0.98, (v.field_1351 - 0.04) * 0.98, v.field_1350 * 0.98);
    }
}
