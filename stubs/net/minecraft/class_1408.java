// Stand-in for Minecraft's EntityNavigation (class_1408): where a mob is heading and how fast; each tick steps it straight toward that point (no path search).
package net.minecraft;

public abstract class class_1408 {
    protected final class_1308 mob;
    protected final class_1937 world;
    private class_243 target;
    private class_1297 targetEntity;
    private double speed;
    private boolean canSwim;

    public class_1408(class_1308 mob, class_1937 world) {
        this.mob = mob;
        this.world = world;
    }

    /** Starts moving toward a point; true when a move was set up. */
    public boolean method_6337(double x, double y, double z, double speed) {
        this.target = new class_243(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        return true;
    }

    /** Starts following an entity. */
    public boolean method_6335(class_1297 entity, double speed) {
        if (entity == null) {
            return false;
        }
        this.targetEntity = entity;
        this.target = entity.method_19538();
        this.speed = speed;
        return true;
    }

    public void method_6340() {
        this.target = null;
        this.targetEntity = null;
    }

    public boolean method_6357() {
        return this.target == null;
    }

    public boolean method_23966() {
        return this.target != null;
    }

    public void method_6354(boolean canSwim) {
        this.canSwim = canSwim;
    }

    /** Whether this navigation also moves the mob up and down. */
    protected boolean movesVertically() {
        return false;
    }

    /** One navigation tick: a straight step of about a quarter block times the speed toward the target. */
    public void method_6360() {
        if (this.target == null) {
            return;
        }
        if (this.targetEntity != null) {
            if (this.targetEntity.method_31481()) {
                this.method_6340();
                return;
            }
            this.target = this.targetEntity.method_19538();
        }
        class_243 pos = this.mob.method_19538();
        double dx = this.target.field_1352 - pos.field_1352;
        double dy = this.movesVertically() ? this.target.field_1351 - pos.field_1351 : 0.0;
        double dz = this.target.field_1350 - pos.field_1350;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = 0.25 * this.speed;
        if (dist <= Math.max(step, 0.5)) {
            if (this.targetEntity == null) {
                this.mob.method_33574(new class_243(this.target.field_1352,
                        this.movesVertically() ? this.target.field_1351 : pos.field_1351, this.target.field_1350));
                this.method_6340();
            }
            return;
        }
        double f = step / dist;
        this.mob.method_33574(new class_243(pos.field_1352 + dx * f, pos.field_1351 + dy * f, pos.field_1350 + dz * f));
        if (dx != 0.0 || dz != 0.0) {
            this.mob.method_36456((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        }
    }
}
