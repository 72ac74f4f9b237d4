// Stand-in for Minecraft's class_3715: a horizontally facing workstation block.
package net.minecraft;

public class class_3715 extends class_2248 {
    public static final class_2769<class_2350> field_16404 = new class_2769<>("facing", class_2350.class);

    public class_3715(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_16404, class_2350.field_11043));
    }
}
