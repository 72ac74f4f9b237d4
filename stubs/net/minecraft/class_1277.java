// Stand-in for Minecraft's SimpleInventory (class_1277): a fixed number of stacks held in a list.
package net.minecraft;

public class class_1277 implements class_1263 {
    /** heldStacks */
    public final class_2371<class_1799> field_5828;
    private final int size;

    public class_1277(int size) {
        this.size = size;
        this.field_5828 = class_2371.method_10213(size, class_1799.field_8037);
    }

    public class_1277(class_1799... items) {
        this(items.length);
        for (int i = 0; i < items.length; i++) field_5828.set(i, items[i]);
    }

    @Override
    public int method_5439() {
        return size;
    }

    @Override
    public boolean method_5442() {
        for (class_1799 s : field_5828) if (!s.method_7960()) return false;
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < size ? field_5828.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) field_5828.set(slot, class_1799.field_8037);
        method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        if (slot >= 0 && slot < size) field_5828.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // A slot outside 0 to size-1 is ignored here, while Minecraft's SimpleInventory writes
        // through to its list, which throws for such a slot.
        if (slot < 0 || slot >= size) return;
        if (stack == null) stack = class_1799.field_8037;
        field_5828.set(slot, stack);
        if (!stack.method_7960() && stack.method_7947() > method_5444()) stack.method_7939(method_5444());
        method_5431();
    }

    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override
    public void method_5448() {
        for (int i = 0; i < size; i++) field_5828.set(i, class_1799.field_8037);
        method_5431();
    }

    @Override
    public String toString() {
        return field_5828.toString();
    }
}
