// Stand-in for Minecraft's FlyGoal (class_1395): a flying mob wanders to random points in the air.
package net.minecraft;

public class class_1395 extends class_1394 {
    private final class_1314 flyer;

    public class_1395(class_1314 mob, double speed) {
        super(mob, speed);
        this.flyer = mob;
    }

    @Override
    protected class_243 wanderTarget() {
        return class_1394.wanderTarget(this.flyer, true);
    }
}
