// Stand-in for Minecraft's ProjectileEntity (class_1676): a flying entity with an owner; each tick it moves, falls and hits what it meets
// (the first entity or solid block along its step).
package net.minecraft;

import java.util.UUID;

public abstract class class_1676 extends class_1297 {
    private UUID ownerUuid;
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    public void method_7432(class_1297 owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    public class_1297 method_24921() {
        if (this.owner != null && !this.owner.method_31481()) {
            return this.owner;
        }
        if (this.ownerUuid != null && this.method_37908() instanceof class_3218 world) {
            class_1297 found = world.method_14190(this.ownerUuid);
            if (found != null) {
                this.owner = found;
            }
            return found;
        }
        return this.owner;
    }

    /** Sends the projectile along (x, y, z) at the speed, spread by the divergence. */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        class_5819 random = this.method_59922();
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1.0E-7) {
            return;
        }
        double vx = (x / len + random.method_43059() * 0.0075 * divergence) * speed;
        double vy = (y / len + random.method_43059() * 0.0075 * divergence) * speed;
        double vz = (z / len + random.method_43059() * 0.0075 * divergence) * speed;
        this.method_18800(vx, vy, vz);
        double horizontal = Math.sqrt(vx * vx + vz * vz);
        this.method_36456((float) Math.toDegrees(Math.atan2(vx, vz)));
        this.method_36457((float) Math.toDegrees(Math.atan2(vy, horizontal)));
        this.field_5982 = this.method_36454();
        this.field_6004 = this.method_36455();
    }

    /** Sends the projectile the way a shooter with that pitch and yaw looks, adding the shooter's motion. */
    public void method_24919(class_1297 shooter, float pitch, float yaw, float roll, float speed, float divergence) {
        double rp = Math.toRadians(pitch);
        double ry = Math.toRadians(yaw);
        double x = -Math.sin(ry) * Math.cos(rp);
        double y = -Math.sin(Math.toRadians(pitch + roll));
        double z = Math.cos(ry) * Math.cos(rp);
        this.method_7485(x, y, z, speed, divergence);
        class_243 shooterVelocity = shooter.method_18798();
        class_243 v = this.method_18798();
        this.method_18800(v.field_1352 + shooterVelocity.field_1352,
                v.field_1351 + (shooter.method_24828() ? 0.0 : shooterVelocity.field_1351),
                v.field_1350 + shooterVelocity.field_1350);
    }

    /** Whether the projectile may hit the entity: only entities that can be hit (living ones, end crystals, item frames). */
    protected boolean canHit(class_1297 entity) {
        if (!(entity instanceof class_1309 || entity instanceof class_1511 || entity instanceof class_1533)
                || !entity.method_5805() || entity == this || entity.method_7325()) {
            return false;
        }
        class_1297 shooter = this.method_24921();
        return shooter == null || (entity != shooter);
    }

    /** Called when the projectile hits an entity. */
    protected void method_7454(class_3966 entityHitResult) {
    }

    /** Called when the projectile runs into a non-air block. */
    protected void onBlockHit(class_2338 pos, class_243 hitPos) {
    }

    /** Downward pull per tick. */
    protected double gravity() {
        return 0.05;
    }

    /** Velocity kept per tick. */
    protected float drag() {
        return 0.99f;
    }

    /** Whether the projectile is stuck and no longer flies. */
    protected boolean isStuck() {
        return false;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_31481() || this.isStuck()) {
            return;
        }
        class_243 pos = this.method_19538();
        class_243 velocity = this.method_18798();
        class_243 next = pos.method_1019(velocity);
        if (!this.method_37908().method_8608()) {
            class_3966 hit = class_1675.firstHit(this, pos, next,
                    this.method_5829().method_18804(velocity).method_1014(1.0), this::canHit, Double.MAX_VALUE, 0.3);
            if (hit != null) {
                this.method_33574(hit.method_17784());
                this.method_7454(hit);
                return;
            }
            // The first solid block along the whole step is hit (a fast projectile does not skip a thin wall).
            class_3965 blockHit = this.method_37908().method_17742(new class_3959(pos, next,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
            if (blockHit.method_17783() != class_239.class_240.field_1333) {
                this.method_33574(blockHit.method_17784());
                this.onBlockHit(blockHit.method_17777(), blockHit.method_17784());
                return;
            }
        }
        this.method_33574(next);
        double keep = this.drag();
        this.method_18800(velocity.field_1352 * keep, velocity.field_1351 * keep - (this.method_5740() ? 0.0 : this.gravity()),
                velocity.field_1350 * keep);
    }
}
