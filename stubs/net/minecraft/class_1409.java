// Stand-in for Minecraft's MobNavigation (class_1409): ground navigation of a mob, with its door/swim flags.
package net.minecraft;

public class class_1409 extends class_1408 {
    private boolean canPathThroughDoors;
    private boolean canOpenDoors;

    public class_1409(class_1308 mob, class_1937 world) {
        super(mob, world);
    }

    public void method_6331(boolean canPathThroughDoors) {
        this.canPathThroughDoors = canPathThroughDoors;
    }

    public void method_6332(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }
}
