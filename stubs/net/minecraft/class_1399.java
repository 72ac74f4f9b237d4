// Stand-in for Minecraft's RevengeGoal (class_1399): targets whoever last attacked the mob (optionally calling nearby kin to help).
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_1399 extends class_1405 {
    private final Class<?>[] noRevengeTypes;
    private boolean groupRevenge;
    private Class<?>[] noHelpTypes = new Class<?>[0];

    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        super(mob, true);
        this.noRevengeTypes = noRevengeTypes;
    }

    /** Makes nearby mobs of the same class join the revenge, except the given classes. */
    public class_1399 method_6318(Class<?>... noHelpTypes) {
        this.groupRevenge = true;
        this.noHelpTypes = noHelpTypes;
        return this;
    }

    @Override
    public boolean method_6264() {
        class_1309 attacker = this.mob.method_6065();
        if (attacker == null || !attacker.method_5805() || attacker == this.mob) {
            return false;
        }
        for (Class<?> type : this.noRevengeTypes) {
            if (type.isInstance(attacker)) {
                return false;
            }
        }
        if (attacker instanceof class_1657 player && (player.method_7337() || player.method_7325())) {
            return false;
        }
        // Minecraft's goal starts only on a hit newer than the last one it answered, so this stub
        // can start again on the same hit once the target changes.
        return this.mob.method_5968() != attacker;
    }

    @Override
    public void method_6269() {
        this.target = this.mob.method_6065();
        this.mob.method_5980(this.target);
        if (this.groupRevenge && this.target != null) {
            double range = this.followRange();
            class_238 box = this.mob.method_5829().method_1009(range, 10.0, range);
            List<? extends class_1308> kin = this.mob.method_37908().method_8390(this.mob.getClass(), box, e -> e != this.mob);
            for (class_1308 other : kin) {
                boolean excluded = Arrays.stream(this.noHelpTypes).anyMatch(t -> t.isInstance(other));
                if (!excluded && other.method_5968() == null && !other.method_5722(this.target)) {
                    other.method_5980(this.target);
                }
            }
        }
    }
}
