// Stand-in for Minecraft's SwimGoal (class_1347): a mob in water or lava keeps jumping to stay afloat.
package net.minecraft;

import java.util.EnumSet;

public class class_1347 extends class_1352 {
    private final class_1308 mob;

    public class_1347(class_1308 mob) {
        this.mob = mob;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18407));
    }

    @Override
    public boolean method_6264() {
        return this.mob.method_5799() || this.mob.method_5771();
    }

    @Override
    public void method_6268() {
        if (this.mob.method_59922().method_43057() < 0.8f) {
            this.mob.method_5993().method_6233();
        }
    }
}
