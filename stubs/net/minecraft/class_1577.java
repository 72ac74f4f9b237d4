// Stand-in for Minecraft's GuardianEntity (class_1577): a guardian and the entity its beam is aimed at.
package net.minecraft;

public class class_1577 extends class_1588 implements net.dallavio.weapontu.mixin.GuardianEntityAccessor {
    private int beamTargetId;

    public class_1577(class_1299<? extends class_1577> type, class_1937 world) {
        super(type, world);
    }

    /** setBeamTarget: the beam target by entity id (0 for none). */
    @Override
    public void invokeSetBeamTarget(int entityId) {
        this.beamTargetId = entityId;
    }

    public boolean method_7063() {
        return this.beamTargetId != 0;
    }
}
