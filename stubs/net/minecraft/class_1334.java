// Stand-in for Minecraft's JumpControl (class_1334): a jump requested for the next tick.
package net.minecraft;

public class class_1334 {
    private final class_1308 mob;
    private boolean active;

    public class_1334(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6233() {
        this.active = true;
    }

    /** One tick: passes the request on as the mob's jumping flag. */
    public void method_6234() {
        this.mob.method_6100(this.active);
        this.active = false;
    }
}
