// Stand-in for Minecraft's TargetPredicate (class_4051): whether one living entity may target another (alive, range, extra predicate).
package net.minecraft;

import java.util.function.Predicate;

public class class_4051 {
    private double range = -1.0;
    private Predicate<class_1309> predicate;

    public class_4051 method_18418(double range) {
        this.range = range;
        return this;
    }

    public class_4051 method_18420(Predicate<class_1309> predicate) {
        this.predicate = predicate;
        return this;
    }

    /**
     * Only life, the predicate and plain range are checked here; the game also weighs teams,
     * visibility and attackability.
     */
    public boolean method_18419(class_1309 base, class_1309 target) {
        if (base == target || target == null || !target.method_5805()) {
            return false;
        }
        if (this.predicate != null && !this.predicate.test(target)) {
            return false;
        }
        if (base != null && this.range > 0.0 && base.method_5858(target) > this.range * this.range) {
            return false;
        }
        return true;
    }
}
