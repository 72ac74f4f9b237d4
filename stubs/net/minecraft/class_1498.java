// Stand-in for Minecraft's HorseEntity (class_1498): a horse and its coat variant.
package net.minecraft;

public class class_1498 extends class_1496 {
    private class_5149 variant;

    public class_1498(class_1299<? extends class_1498> type, class_1937 world) {
        super(type, world);
    }

    public void method_47873(class_5149 variant) {
        this.variant = variant;
    }
}
