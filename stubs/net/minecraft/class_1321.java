// Stand-in for Minecraft's TameableEntity (class_1321): an animal with an owner (by UUID), tamed and sitting state.
package net.minecraft;

import java.util.UUID;

public class class_1321 extends class_1296 {
    private UUID ownerUuid;
    private boolean tamed;
    private boolean sitting;
    private boolean inSittingPose;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    public UUID method_6139() {
        return ownerUuid;
    }

    public void method_6174(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    /** The owner, looked up by UUID in this entity's world; null when not there. */
    public class_1309 method_35057() {
        if (ownerUuid == null || method_37908() == null) {
            return null;
        }
        if (method_37908() instanceof class_3218 serverWorld) {
            return serverWorld.method_14190(ownerUuid) instanceof class_1309 living ? living : null;
        }
        return method_37908().method_18470(ownerUuid);
    }

    /**
     * Matches by stored UUID, so it is true even when the owner is not loaded; Minecraft compares
     * the entity with the looked-up owner.
     */
    public boolean method_6171(class_1309 entity) {
        return entity != null && entity.method_5667().equals(ownerUuid);
    }

    /**
     * Sets tamed and owner only; Minecraft also triggers the tame-animal criterion for a server
     * player.
     */
    public void method_6170(class_1657 player) {
        method_6173(true, true);
        method_6174(player.method_5667());
    }

    public boolean method_6181() {
        return tamed;
    }

    /**
     * The updateAttributes flag is ignored here; in Minecraft, true makes the entity update its
     * tamed attributes.
     */
    public void method_6173(boolean tamed, boolean updateAttributes) {
        this.tamed = tamed;
    }

    public boolean method_24345() {
        return sitting;
    }

    public void method_24346(boolean sitting) {
        this.sitting = sitting;
    }

    public boolean method_6172() {
        return inSittingPose;
    }

    public void method_6179(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    public boolean method_6178(class_1309 target, class_1309 owner) {
        return true;
    }

    public boolean method_6481(class_1799 stack) {
        return false;
    }

    public class_1924 method_48926() {
        return method_37908();
    }

    @Override
    public boolean method_5722(class_1297 other) {
        if (method_6181()) {
            class_1309 owner = method_35057();
            if (other == owner) {
                return true;
            }
            if (owner != null) {
                return owner.method_5722(other);
            }
        }
        return super.method_5722(other);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (ownerUuid != null) {
            nbt.method_25927("Owner", ownerUuid);
        }
        nbt.method_10556("Sitting", sitting);
        nbt.method_10556("Tamed", tamed);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.ownerUuid = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
        this.sitting = nbt.method_10577("Sitting");
        this.inSittingPose = sitting;
        this.tamed = nbt.method_10577("Tamed");
    }
}
