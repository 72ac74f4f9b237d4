// Stand-in for Minecraft's WanderAroundFarGoal (class_1394): now and then walks to a random spot up to ten blocks away.
package net.minecraft;

import java.util.EnumSet;

public class class_1394 extends class_1352 {
    private final class_1314 mob;
    private final double speed;
    private final int chance = 120;

    public class_1394(class_1314 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    /** A random destination, or null. */
    protected class_243 wanderTarget() {
        return wanderTarget(this.mob, false);
    }

    /** A random point up to ten blocks away (and four up or down when flying). */
    static class_243 wanderTarget(class_1314 mob, boolean flying) {
        class_5819 random = mob.method_59922();
        return new class_243(mob.method_23317() + random.method_43048(21) - 10,
                mob.method_23318() + (flying ? random.method_43048(9) - 4 : 0),
                mob.method_23321() + random.method_43048(21) - 10);
    }

    @Override
    public boolean method_6264() {
        if (this.mob.method_5782() || this.mob.method_5968() != null) {
            return false;
        }
        return this.mob.method_59922().method_43048(this.chance) == 0;
    }

    @Override
    public boolean method_6266() {
        return !this.mob.method_5942().method_6357() && !this.mob.method_5782();
    }

    @Override
    public void method_6269() {
        class_243 dest = this.wanderTarget();
        if (dest != null) {
            this.mob.method_5942().method_6337(dest.field_1352, dest.field_1351, dest.field_1350, this.speed);
        }
    }

    @Override
    public void method_6270() {
        this.mob.method_5942().method_6340();
    }
}
