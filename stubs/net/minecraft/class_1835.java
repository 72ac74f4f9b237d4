// Stand-in for Minecraft's TridentItem (class_1835): the trident.
package net.minecraft;

/**
 * Trident whose use lasts up to 72000 ticks.
 */
public class class_1835 extends class_1792 {
    public class_1835(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8951;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return 72000;
    }
}
