// Stand-in for Minecraft's SculkSensorBlock (class_5703): a block with a sensor phase property.
package net.minecraft;

public class class_5703 extends class_2248 {
    public static final class_2769<class_5705> field_28111 = new class_2769<>("sculk_sensor_phase", class_5705.class);

    public class_5703(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_28111, class_5705.field_28121));
    }
}
