// Stand-in for Minecraft's BeeEntity (class_4466): a bee; angry at someone for a while, it chases and stings once.
package net.minecraft;

import java.util.UUID;

public class class_4466 extends class_1296 implements class_5354 {
    private int angerTime;
    private UUID angryAt;
    private boolean hasStung;

    public class_4466(class_1299<? extends class_4466> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1366(this, 1.4, true));
    }

    @Override
    public int method_29507() {
        return this.angerTime;
    }

    @Override
    public void method_29514(int angerTime) {
        this.angerTime = angerTime;
    }

    @Override
    public UUID method_29508() {
        return this.angryAt;
    }

    @Override
    public void method_29513(UUID angryAt) {
        this.angryAt = angryAt;
    }

    @Override
    public boolean method_6121(class_1297 target) {
        if (this.hasStung) {
            return false;
        }
        // In the game a sting also poisons the target, and the bee later dies from having stung;
        // neither happens here.
        boolean hit = super.method_6121(target);
        if (hit) {
            this.hasStung = true;
            this.method_5980(null);
            this.angerTime = 0;
        }
        return hit;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.angerTime > 0) {
            this.angerTime--;
            if (this.angerTime == 0) {
                this.method_29922();
            }
        }
    }
}
