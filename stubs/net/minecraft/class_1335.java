// Stand-in for Minecraft's MoveControl (class_1335): the point and speed a mob wants to move to.
package net.minecraft;

public class class_1335 {
    protected final class_1308 mob;
    protected double targetX;
    protected double targetY;
    protected double targetZ;
    protected double speed;
    private boolean active;

    public class_1335(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6239(double x, double y, double z, double speed) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speed = speed;
        this.active = true;
    }

    /** One tick; the movement itself is done by the navigation's straight steps. */
    public void method_6240() {
        this.active = false;
    }
}
