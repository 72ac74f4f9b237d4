// Stand-in for Minecraft's ChestBlockEntity (class_2595): a chest's 27 slots.
package net.minecraft;

public class class_2595 extends class_2586 implements class_1263 {
    private final class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);

    public class_2595(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    public int method_5439() {
        return items.size();
    }

    public boolean method_5442() {
        for (class_1799 stack : items) if (!stack.method_7960()) return false;
        return true;
    }

    public class_1799 method_5438(int slot) {
        return items.get(slot);
    }

    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = items.get(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_7971(amount);
        return taken;
    }

    public class_1799 method_5441(int slot) {
        class_1799 stack = items.get(slot);
        items.set(slot, class_1799.field_8037);
        return stack;
    }

    public void method_5447(int slot, class_1799 stack) {
        // Stored as given here, while Minecraft's chest also caps the stack's count at the slot's
        // maximum and marks itself dirty.
        items.set(slot, stack);
    }

    public boolean method_5443(class_1657 player) {
        // Always true here, while Minecraft's chest checks that it still exists and that the
        // player is within reach.
        return true;
    }

    public void method_5448() {
        for (int i = 0; i < items.size(); i++) items.set(i, class_1799.field_8037);
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < items.size(); i++) {
            class_1799 stack = items.get(i);
            if (stack.method_7960()) continue;
            class_2487 entry = (class_2487) stack.method_57358(registries);
            entry.method_10567("Slot", (byte) i);
            list.add(entry);
        }
        nbt.method_10566("Items", list);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        method_5448();
        class_2499 list = nbt.method_10554("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            int slot = entry.method_10571("Slot") & 255;
            if (slot < items.size()) items.set(slot, class_1799.method_57360(registries, entry).orElse(class_1799.field_8037));
        }
    }
}
