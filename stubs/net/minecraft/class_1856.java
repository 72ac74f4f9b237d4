// Stand-in for Minecraft's Ingredient (class_1856): a test that accepts stacks of some items.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

/**
 * Accepts stacks whose item is listed; unlike Minecraft, the empty ingredient rejects even empty
 * stacks.
 */
public final class class_1856 implements Predicate<class_1799> {
    public static final class_1856 field_9017 = new class_1856(List.of());

    private final List<class_1792> items;

    private class_1856(List<class_1792> items) {
        this.items = items;
    }

    public static class_1856 method_8091(class_1935... items) {
        List<class_1792> list = new java.util.ArrayList<>();
        for (class_1935 item : items) list.add(item.method_8389());
        return new class_1856(List.copyOf(list));
    }

    @Override
    public boolean test(class_1799 stack) {
        return stack != null && !stack.method_7960() && items.contains(stack.method_7909());
    }

    public class_1799[] method_8105() {
        class_1799[] stacks = new class_1799[items.size()];
        for (int i = 0; i < stacks.length; i++) stacks[i] = new class_1799(items.get(i));
        return stacks;
    }

}
