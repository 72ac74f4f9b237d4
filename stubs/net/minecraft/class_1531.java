// Stand-in for Minecraft's ArmorStandEntity (class_1531): an armor stand, possibly a marker (no hitbox).
package net.minecraft;

public class class_1531 extends class_1309 implements net.dallavio.weapontu.mixin.ArmorStandEntityAccessor {
    private boolean marker;

    public class_1531(class_1299<? extends class_1531> type, class_1937 world) {
        super(type, world);
    }

    /** setMarker: a marker stand has no size and cannot be hit. */
    @Override
    public void invokeSetMarker(boolean marker) {
        this.marker = marker;
    }

    public boolean method_6912() {
        return this.marker;
    }
}
