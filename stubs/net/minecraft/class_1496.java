// Stand-in for Minecraft's AbstractHorseEntity (class_1496): a rideable horse-like animal with tame state, owner and saddle.
package net.minecraft;

import java.util.UUID;

public abstract class class_1496 extends class_1296 {
    private boolean tame;
    private UUID ownerUuid;
    private boolean saddled;

    protected class_1496(class_1299<? extends class_1496> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6727() {
        return this.tame;
    }

    public void method_6766(boolean tame) {
        this.tame = tame;
    }

    public UUID method_6139() {
        return this.ownerUuid;
    }

    public void method_6732(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    /** Puts a saddle on (the sound category only matters for the saddling sound). */
    public void method_6576(class_1799 saddle, class_3419 soundCategory) {
        this.saddled = true;
    }

    public boolean method_6725() {
        return this.saddled;
    }
}
