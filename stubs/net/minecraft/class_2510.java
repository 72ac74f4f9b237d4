// Stand-in for Minecraft's StairsBlock (class_2510): a block with facing and half (top/bottom) properties.
package net.minecraft;

public class class_2510 extends class_2248 {
    public static final class_2769<class_2350> field_11571 = new class_2769<>("facing", class_2350.class);
    public static final class_2769<class_2760> field_11572 = new class_2769<>("half", class_2760.class);

    public class_2510(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11571, class_2350.field_11043).method_11657(field_11572, class_2760.field_12617));
    }
}
