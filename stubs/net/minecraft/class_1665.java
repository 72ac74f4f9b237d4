// Stand-in for Minecraft's PersistentProjectileEntity (class_1665): an arrow-like projectile with base damage, critical flag and pickup rule; it sticks where it lands.
package net.minecraft;

public abstract class class_1665 extends class_1676 implements net.dallavio.weapontu.mixin.PersistentProjectileEntityAccessor {
    public class_1666 field_7572;
    private double damage = 2.0;
    private boolean critical;
    private boolean inGround;
    private class_1799 stack = class_1799.field_8037;
    private class_1799 shotFrom;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }

    protected class_1665(class_1299<? extends class_1665> type, class_1309 owner, class_1937 world, class_1799 stack, class_1799 shotFrom) {
        this(type, world);
        this.method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
        this.method_7432(owner);
        this.stack = stack == null ? class_1799.field_8037 : stack.method_7972();
        this.shotFrom = shotFrom;
    }

    /** getWeaponStack: the weapon that fired it. */
    public class_1799 method_59958() {
        return this.shotFrom;
    }

    public void method_7438(double damage) {
        this.damage = damage;
    }

    public double method_7448() {
        return this.damage;
    }

    @Override
    public double weapontu$getDamage() {
        return this.damage;
    }

    public void method_7439(boolean critical) {
        this.critical = critical;
    }

    public boolean method_7443() {
        return this.critical;
    }

    @Override
    protected boolean isStuck() {
        return this.inGround;
    }

    /** Damage scales with speed; the shooter's attack counts as the source. */
    @Override
    protected void method_7454(class_3966 entityHitResult) {
        class_1297 target = entityHitResult.method_17782();
        double speed = this.method_18798().method_1033();
        int amount = (int) Math.ceil(Math.max(speed * this.damage, 0.0));
        if (this.critical) {
            amount += this.method_59922().method_43048(amount / 2 + 2);
        }
        class_1297 shooter = this.method_24921();
        class_1282 source = this.method_37908().method_48963().method_48815(this,
                shooter instanceof class_1309 living ? living : null);
        if (target.method_5643(source, (float) amount)) {
            this.method_31472();
        } else {
            // The game also turns the arrow round by 180 degrees of yaw and, on the server,
            // removes it once it has almost stopped. This stub only reverses and slows it.
            this.method_18799(this.method_18798().method_1021(-0.1));
        }
    }

    @Override
    protected void onBlockHit(class_2338 pos, class_243 hitPos) {
        this.inGround = true;
        this.method_18800(0.0, 0.0, 0.0);
        this.method_24830(true);
        this.critical = false;
    }

    /** Who may pick the projectile up. */
    public enum class_1666 {
        /**
         * The game's pickup rule has three constants, but this stub declares one.
         */
        field_7594
    }
}
