// Stand-in for Minecraft's HorizontalConnectingBlock (class_2389): panes and bars joining their four sides.
package net.minecraft;

public class class_2389 extends class_2248 {
    public static final class_2769<Boolean> field_10905 = new class_2769<>("north", Boolean.class);
    public static final class_2769<Boolean> field_10907 = new class_2769<>("east", Boolean.class);
    public static final class_2769<Boolean> field_10904 = new class_2769<>("south", Boolean.class);
    public static final class_2769<Boolean> field_10903 = new class_2769<>("west", Boolean.class);

    public class_2389(class_4970.class_2251 settings) {
        super(settings);
        // The game's class also declares a waterlogged property, which this stub lacks.
        method_9590(method_9564().method_11657(field_10905, false).method_11657(field_10907, false)
                .method_11657(field_10904, false).method_11657(field_10903, false));
    }
}
