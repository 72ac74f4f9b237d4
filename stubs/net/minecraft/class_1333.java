// Stand-in for Minecraft's LookControl (class_1333): the point a mob looks at; each tick turns its head toward it.
package net.minecraft;

public class class_1333 {
    protected final class_1308 mob;
    private class_243 lookAt;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        this.lookAt = entity.method_33571();
    }

    public void method_6230(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        this.lookAt = new class_243(x, y, z);
    }

    /** One tick: turns head yaw and pitch to face the point, then forgets it. */
    public void method_6231() {
        if (this.lookAt == null) {
            return;
        }
        class_243 eye = this.mob.method_33571();
        double dx = this.lookAt.field_1352 - eye.field_1352;
        double dy = this.lookAt.field_1351 - eye.field_1351;
        double dz = this.lookAt.field_1350 - eye.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
            this.mob.method_5847((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
            this.mob.method_36457((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        }
        this.lookAt = null;
    }
}
