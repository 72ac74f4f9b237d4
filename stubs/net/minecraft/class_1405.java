// Stand-in for Minecraft's TrackTargetGoal (class_1405): base of the target goals; keeps the mob's target while it stays valid.
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1405 extends class_1352 {
    protected final class_1308 mob;
    protected final boolean checkVisibility;
    protected class_1309 target;

    public class_1405(class_1308 mob, boolean checkVisibility) {
        this.mob = mob;
        this.checkVisibility = checkVisibility;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    /** How far the mob looks for and keeps targets. */
    protected double followRange() {
        return 16.0;
    }

    @Override
    public boolean method_6266() {
        class_1309 target = this.mob.method_5968();
        if (target == null) {
            target = this.target;
        }
        if (target == null || !target.method_5805()) {
            return false;
        }
        double range = this.followRange();
        return this.mob.method_5858(target) <= range * range;
    }

    @Override
    public void method_6269() {
        if (this.target != null) {
            this.mob.method_5980(this.target);
        }
    }

    @Override
    public void method_6270() {
        this.mob.method_5980(null);
        this.target = null;
    }
}
