// Stand-in for Minecraft's ShulkerEntity (class_1606): a shulker.
package net.minecraft;

public class class_1606 extends class_1314 implements class_1569 {
    public class_1606(class_1299<? extends class_1606> type, class_1937 world) {
        super(type, world);
    }
}
