// Stand-in for Minecraft's PounceAtTargetGoal (class_1359): leaps at a target a few blocks away.
package net.minecraft;

import java.util.EnumSet;

public class class_1359 extends class_1352 {
    private final class_1308 mob;
    private final float velocity;
    private class_1309 target;

    public class_1359(class_1308 mob, float velocity) {
        this.mob = mob;
        this.velocity = velocity;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18407, class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        this.target = this.mob.method_5968();
        // Unlike Minecraft's goal, this never refuses to start because the mob has passengers.
        if (this.target == null || !this.mob.method_24828()) {
            return false;
        }
        double dist = this.mob.method_5858(this.target);
        return dist >= 4.0 && dist <= 16.0 && this.mob.method_59922().method_43048(5) == 0;
    }

    @Override
    public boolean method_6266() {
        return !this.mob.method_24828();
    }

    @Override
    public void method_6269() {
        class_243 v = this.mob.method_18798();
        double dx = this.target.method_23317() - this.mob.method_23317();
        double dz = this.target.method_23321() - this.mob.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len > 1.0E-4) {
            dx = dx / len * 0.4 + v.field_1352 * 0.2;
            dz = dz / len * 0.4 + v.field_1350 * 0.2;
        }
        this.mob.method_18800(dx, this.velocity, dz);
    }
}
