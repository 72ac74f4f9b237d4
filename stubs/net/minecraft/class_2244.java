// Stand-in for Minecraft's BedBlock (class_2244): a facing bed with its head/foot part.
package net.minecraft;

public class class_2244 extends class_2248 {
    public static final class_2769<class_2350> field_11177 = new class_2769<>("facing", class_2350.class);
    public static final class_2769<class_2742> field_9967 = new class_2769<>("part", class_2742.class);

    public class_2244(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(field_9967, class_2742.field_12560));
    }
}
