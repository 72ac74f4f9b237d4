// Stand-in for Minecraft's ActiveTargetGoal (class_1400): targets the nearest entity of a class that passes a predicate.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public class class_1400<T extends class_1309> extends class_1405 {
    protected final Class<T> targetClass;
    protected final int reciprocalChance;
    protected final class_4051 targetPredicate;

    public class_1400(class_1308 mob, Class<T> targetClass, int reciprocalChance, boolean checkVisibility,
                      boolean checkCanNavigate, TargetFilter targetPredicate) {
        super(mob, checkVisibility);
        this.targetClass = targetClass;
        this.reciprocalChance = reciprocalChance;
        this.targetPredicate = new class_4051().method_18418(this.followRange()).method_18420(targetPredicate);
    }

    @Override
    public boolean method_6264() {
        if (this.reciprocalChance > 0 && this.mob.method_59922().method_43048(this.reciprocalChance) != 0) {
            return false;
        }
        this.findClosestTarget();
        return this.target != null;
    }

    /** Looks for the nearest valid target of the class around the mob. */
    protected void findClosestTarget() {
        double range = this.followRange();
        class_238 box = this.mob.method_5829().method_1009(range, 4.0, range);
        List<T> candidates = this.mob.method_37908().method_8390(this.targetClass, box,
                e -> this.targetPredicate.method_18419(this.mob, e));
        T best = null;
        double bestDist = Double.MAX_VALUE;
        for (T candidate : candidates) {
            if (candidate == this.mob) {
                continue;
            }
            double dist = this.mob.method_5858(candidate);
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        this.target = best;
    }

    @Override
    public void method_6269() {
        this.mob.method_5980(this.target);
        super.method_6269();
    }

    /** The extra test a candidate target must pass (not generic, so raw uses of this goal keep its parameter type). */
    @FunctionalInterface
    public interface TargetFilter extends Predicate<class_1309> {
    }
}
