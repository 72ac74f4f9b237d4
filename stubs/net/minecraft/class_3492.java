// Stand-in for Minecraft's StructurePlacementData (class_3492): rotation, mirror and entity setting of a template placement.
package net.minecraft;

/**
 * Only rotation, mirror and entity setting are kept; Minecraft's placement data also carries
 * processors, bounding box and more.
 */
public class class_3492 {
    private class_2470 rotation = class_2470.field_11467;
    private class_2415 mirror = class_2415.field_11302;
    private boolean ignoreEntities = false;

    public class_3492 method_15123(class_2470 rotation) {
        this.rotation = rotation;
        return this;
    }

    public class_3492 method_15125(class_2415 mirror) {
        this.mirror = mirror;
        return this;
    }

    public class_3492 method_15133(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public class_2470 method_15113() {
        return rotation;
    }

    public class_2415 method_15114() {
        return mirror;
    }

    public boolean method_15135() {
        return ignoreEntities;
    }
}
