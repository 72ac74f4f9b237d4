// Stand-in for Minecraft's FireballEntity (class_1674): a ghast-style fireball that flies straight and burns what it hits.
package net.minecraft;

public class class_1674 extends class_1676 {
    private int explosionPower = 1;

    public class_1674(class_1299<? extends class_1674> type, class_1937 world) {
        super(type, world);
    }

    public class_1674(class_1937 world, class_1309 owner, class_243 velocity, int explosionPower) {
        this(class_1299.field_6066, world);
        this.method_7432(owner);
        this.method_5808(owner.method_23317(), owner.method_23318(), owner.method_23321(), owner.method_36454(), owner.method_36455());
        this.method_18799(velocity);
        this.explosionPower = explosionPower;
    }

    @Override
    protected double gravity() {
        return 0.0;
    }

    @Override
    protected float drag() {
        return 1.0f;
    }

    @Override
    protected void method_7454(class_3966 entityHitResult) {
        class_1297 shooter = this.method_24921();
        entityHitResult.method_17782().method_5643(this.method_37908().method_48963().method_48815(this,
                shooter instanceof class_1309 living ? living : null), 6.0f);
        this.method_31472();
    }

    @Override
    protected void onBlockHit(class_2338 pos, class_243 hitPos) {
        // The game's fireball explodes on impact with the stored power. This stub only removes
        // itself, so explosionPower is never read.
        this.method_31472();
    }
}
