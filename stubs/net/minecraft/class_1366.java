// Stand-in for Minecraft's MeleeAttackGoal (class_1366): chases the mob's target and hits it when in reach, with a cooldown.
package net.minecraft;

import java.util.EnumSet;

public class class_1366 extends class_1352 {
    protected final class_1314 field_6503;
    private final double speed;
    private final boolean pauseWhenMobIdle;
    private int updateCountdownTicks;
    private int cooldown;

    public class_1366(class_1314 mob, double speed, boolean pauseWhenMobIdle) {
        this.field_6503 = mob;
        this.speed = speed;
        this.pauseWhenMobIdle = pauseWhenMobIdle;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = this.field_6503.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public boolean method_6266() {
        class_1309 target = this.field_6503.method_5968();
        if (target == null || !target.method_5805()) {
            return false;
        }
        return !(target instanceof class_1657 player && (player.method_7325() || player.method_7337()));
    }

    @Override
    public void method_6269() {
        class_1309 target = this.field_6503.method_5968();
        if (target != null) {
            this.field_6503.method_5942().method_6335(target, this.speed);
        }
        this.updateCountdownTicks = 0;
        this.cooldown = 0;
    }

    @Override
    public void method_6270() {
        this.field_6503.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        class_1309 target = this.field_6503.method_5968();
        if (target == null) {
            return;
        }
        this.field_6503.method_5988().method_6226(target, 30.0f, 30.0f);
        if (--this.updateCountdownTicks <= 0) {
            this.updateCountdownTicks = 10;
            this.field_6503.method_5942().method_6335(target, this.speed);
        }
        this.cooldown = Math.max(this.cooldown - 1, 0);
        this.method_6288(target);
    }

    /** Hits the target when it is in reach and the cooldown is over. */
    protected void method_6288(class_1309 target) {
        if (this.method_28347() && this.field_6503.method_5858(target) <= this.reachSquared(target)) {
            this.method_28346();
            this.field_6503.method_6104(class_1268.field_5808);
            this.field_6503.method_6121(target);
        }
    }

    /** Starts the 20-tick wait between hits. */
    protected void method_28346() {
        this.cooldown = 20;
    }

    /** Whether the wait between hits is over. */
    protected boolean method_28347() {
        return this.cooldown <= 0;
    }

    /** Squared reach: twice the mob's width, squared, plus the target's width. */
    private double reachSquared(class_1309 target) {
        double width = this.field_6503.method_17681();
        return width * 2.0 * width * 2.0 + target.method_17681();
    }
}
