// Stand-in for Minecraft's LookAtEntityGoal (class_1361): looks at the nearest entity of a class within range for a while.
package net.minecraft;

import java.util.EnumSet;

public class class_1361 extends class_1352 {
    private final class_1308 mob;
    private final Class<? extends class_1309> targetType;
    private final float range;
    private class_1297 target;
    private int lookTime;

    public class_1361(class_1308 mob, Class<? extends class_1309> targetType, float range) {
        this.mob = mob;
        this.targetType = targetType;
        this.range = range;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        // The 0.02 start chance is fixed here, while Minecraft's goal takes the chance as an
        // optional constructor argument that defaults to 0.02.
        if (this.mob.method_59922().method_43057() >= 0.02f) {
            return false;
        }
        if (this.mob.method_5968() != null) {
            this.target = this.mob.method_5968();
            return true;
        }
        class_1297 nearest = null;
        double best = (double) this.range * this.range;
        for (class_1309 e : this.mob.method_37908().method_8390(this.targetType,
                this.mob.method_5829().method_1009(this.range, 3.0, this.range), e -> e != this.mob && e.method_5805())) {
            double dist = this.mob.method_5858(e);
            if (dist <= best) {
                best = dist;
                nearest = e;
            }
        }
        this.target = nearest;
        return nearest != null;
    }

    @Override
    public boolean method_6266() {
        if (this.target == null || !this.target.method_5805()) {
            return false;
        }
        if (this.mob.method_5858(this.target) > (double) this.range * this.range) {
            return false;
        }
        return this.lookTime > 0;
    }

    @Override
    public void method_6269() {
        this.lookTime = 40 + this.mob.method_59922().method_43048(40);
    }

    @Override
    public void method_6270() {
        this.target = null;
    }

    @Override
    public void method_6268() {
        if (this.target != null && this.target.method_5805()) {
            this.mob.method_5988().method_6230(this.target.method_23317(), this.target.method_23320(),
                    this.target.method_23321(), 10.0f, 10.0f);
        }
        this.lookTime--;
    }
}
