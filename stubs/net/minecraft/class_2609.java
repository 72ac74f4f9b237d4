// Stand-in for Minecraft's AbstractFurnaceBlockEntity (class_2609): a furnace's three slots (input, fuel, output).
package net.minecraft;

public abstract class class_2609 extends class_2586 {
    private final class_1799[] slots = {class_1799.field_8037, class_1799.field_8037, class_1799.field_8037};

    protected class_2609(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        // Out-of-range slots give empty here, while Minecraft's furnace list throws.
        return slot >= 0 && slot < slots.length ? slots[slot] : class_1799.field_8037;
    }

    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < slots.length) slots[slot] = stack;
    }
}
