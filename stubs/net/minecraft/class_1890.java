// Stand-in for Minecraft's EnchantmentHelper (class_1890): reads and writes a stack's enchantments.
package net.minecraft;

/**
 * Reads and writes a stack's enchantments, picking the component by the stack's item.
 */
public final class class_1890 {
    private class_1890() {
    }

    private static class_9331<class_9304> typeOf(class_1799 stack) {
        return stack.method_31574(class_1802.field_8598) ? class_9334.field_49643 : class_9334.field_49633;
    }

    public static class_9304 method_57532(class_1799 stack) {
        return stack.method_57825(typeOf(stack), class_9304.field_49385);
    }

    public static void method_57530(class_1799 stack, class_9304 enchantments) {
        stack.method_57379(typeOf(stack), enchantments);
    }

}
