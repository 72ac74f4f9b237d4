// Stand-in for Minecraft's SculkShriekerBlock (class_7268): a block with shrieking and can-summon properties.
package net.minecraft;

public class class_7268 extends class_2248 {
    public static final class_2769<Boolean> field_38229 = new class_2769<>("shrieking", Boolean.class);
    public static final class_2769<Boolean> field_38422 = new class_2769<>("can_summon", Boolean.class);

    public class_7268(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_38229, false).method_11657(field_38422, false));
    }
}
