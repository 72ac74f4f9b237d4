// Stand-in for Minecraft's PlayerScreenHandler (class_1723): the player's own inventory screen: slot 0 crafting
// result, 1-4 the 2x2 grid, 5-8 armor (head first), 9-35 main, 36-44 hotbar, 45 off hand.
package net.minecraft;

public class class_1723 extends class_1703 {
    private static final class Grid extends class_1277 implements class_8566 {
        Grid(int size) {
            super(size);
        }
    }

    private final Grid craftingInput = new Grid(4);
    private final class_1731 craftingResult = new class_1731();
    public final boolean field_7817;
    private final class_1657 owner;

    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        super(null, 0);
        this.field_7817 = onServer;
        this.owner = owner;
        method_7621(new class_1734(owner, craftingInput, craftingResult, 0, 154, 28));
        for (int i = 0; i < 4; i++) method_7621(new class_1735(craftingInput, i, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        // These are plain slots that take any item, where Minecraft's armor slots take only gear
        // for that slot.
        for (int i = 0; i < 4; i++) method_7621(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 0; i < 27; i++) method_7621(new class_1735(inventory, i + 9, 8 + (i % 9) * 18, 84 + (i / 9) * 18));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(inventory, i, 8 + i * 18, 142));
        method_7621(new class_1735(inventory, 40, 77, 62));
    }

    /** getCraftingInput */
    public class_8566 method_29281() {
        return craftingInput;
    }

    /** quickMove: between the main inventory and the hotbar. */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        if (index < 0 || index >= field_7761.size()) return class_1799.field_8037;
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        boolean moved;
        // Unlike Minecraft, which sends armor to an empty armor slot and moves the crafting result
        // toward the hotbar end, this stub does neither.
        if (index >= 9 && index < 36) moved = method_7616(stack, 36, 45, false);
        else if (index >= 36 && index < 45) moved = method_7616(stack, 9, 36, false);
        else moved = method_7616(stack, 9, 45, false);
        if (!moved) return class_1799.field_8037;
        slot.method_7673(stack.method_7960() ? class_1799.field_8037 : stack);
        if (index == 0) slot.method_7667(player, original);
        return original;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        craftingResult.method_5448();
        for (int i = 0; i < craftingInput.method_5439(); i++) {
            class_1799 stack = craftingInput.method_5441(i);
            if (!stack.method_7960()) player.method_31548().method_7398(stack);
        }
    }
}
