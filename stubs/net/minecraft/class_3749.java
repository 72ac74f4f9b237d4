// Stand-in for Minecraft's LanternBlock (class_3749): a lantern, standing or hanging.
package net.minecraft;

public class class_3749 extends class_2248 {
    public static final class_2769<Boolean> field_16545 = new class_2769<>("hanging", Boolean.class);

    public class_3749(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_16545, false));
    }
}
