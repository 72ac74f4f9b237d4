// Stand-in for Minecraft's ContainerComponent (class_9288): the stacks stored inside an item.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9288 {
    public static final class_9288 field_49334 = new class_9288(List.of());

    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) {
        this.stacks = stacks;
    }

    public static class_9288 method_57493(List<class_1799> stacks) {
        List<class_1799> copy = new ArrayList<>();
        for (class_1799 stack : stacks) copy.add(stack.method_7972());
        int last = copy.size();
        while (last > 0 && copy.get(last - 1).method_7960()) last--;
        return new class_9288(List.copyOf(copy.subList(0, last)));
    }

    /** Copies the stored stacks into the given list, slot by slot (empty where nothing is stored). */
    public void method_57492(List<class_1799> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < stacks.size() ? stacks.get(i).method_7972() : class_1799.field_8037);
        }
    }

    public List<class_1799> stacks() {
        List<class_1799> copy = new ArrayList<>();
        for (class_1799 stack : stacks) copy.add(stack.method_7972());
        return copy;
    }
}
