// Stand-in for Minecraft's EvokerFangsEntity (class_1669): fangs that bite living entities on their spot after a warmup, on behalf of an owner.
package net.minecraft;

public class class_1669 extends class_1297 {
    private int warmup;
    private int ticksLeft = 22;
    private boolean bitten;
    private class_1309 owner;

    public class_1669(class_1299<? extends class_1669> type, class_1937 world) {
        super(type, world);
    }

    /** yaw in radians, as the game takes it. */
    public class_1669(class_1937 world, double x, double y, double z, float yaw, int warmup, class_1309 owner) {
        this(class_1299.field_6060, world);
        this.warmup = warmup;
        this.owner = owner;
        this.method_36456(yaw * (180.0F / (float) Math.PI));
        this.method_5814(x, y, z);
    }

    public class_1309 method_7470() {
        return this.owner;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().method_8608()) {
            return;
        }
        if (--this.warmup >= 0) {
            return;
        }
        // The game bites on the eighth tick after the warmup runs out, but this stub bites on the
        // first.
        if (!this.bitten) {
            this.bitten = true;
            for (class_1309 target : this.method_37908().method_8390(class_1309.class, this.method_5829().method_1009(0.2, 0.0, 0.2),
                    e -> e.method_5805() && e != this.owner && (this.owner == null || !this.owner.method_5722(e)))) {
                target.method_5643(this.method_37908().method_48963().method_48815(this, this.owner), 6.0f);
            }
        }
        if (--this.ticksLeft < 0) {
            this.method_31472();
        }
    }
}
