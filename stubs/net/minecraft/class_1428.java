// Stand-in for Minecraft's ChickenEntity (class_1428): a chicken.
package net.minecraft;

public class class_1428 extends class_1296 {
    public class_1428(class_1299<? extends class_1428> type, class_1937 world) {
        super(type, world);
    }
}
