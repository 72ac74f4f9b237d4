// Stand-in for Minecraft's ElytraItem (class_1770): wings worn in the chest slot.
package net.minecraft;

public class class_1770 extends class_1792 implements class_5151 {
    public class_1770(class_1792.class_1793 settings) {
        super(settings);
    }

    /** isUsable: not at its last point of durability. */
    public static boolean method_7804(class_1799 stack) {
        return stack.method_7919() < stack.method_7936() - 1;
    }

    @Override
    public class_1304 method_7685() {
        return class_1304.field_6174;
    }
}
