// Stand-in for Minecraft's CraftingScreenHandler (class_1714): a crafting table: slot 0 result, 1-9 the 3x3
// grid, then the player's inventory (10-36 main, 37-45 hotbar).
package net.minecraft;

public class class_1714 extends class_1703 {
    private static final class Grid extends class_1277 implements class_8566 {
        Grid(int size) {
            super(size);
        }
    }

    private final Grid input = new Grid(9);
    /**
     * Unlike Minecraft, which fills this slot whenever the grid changes, this stub never fills it
     * from a recipe.
     */
    private final class_1731 result = new class_1731();

    public class_1714(int syncId, class_1661 playerInventory) {
        super(null, syncId);
        method_7621(new class_1734(playerInventory.field_7546, input, result, 0, 124, 35));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(input, i, 30 + (i % 3) * 18, 17 + (i / 3) * 18));
        for (int i = 0; i < 27; i++) method_7621(new class_1735(playerInventory, i + 9, 8 + (i % 9) * 18, 84 + (i / 9) * 18));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(playerInventory, i, 8 + i * 18, 142));
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        if (index < 0 || index >= field_7761.size()) return class_1799.field_8037;
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        boolean moved = index < 10 ? method_7616(stack, 10, 46, true) : method_7616(stack, 1, 10, false);
        if (!moved) return class_1799.field_8037;
        slot.method_7673(stack.method_7960() ? class_1799.field_8037 : stack);
        if (index == 0) slot.method_7667(player, original);
        return original;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Always true in this stub, where Minecraft checks that the player is still near a
        // crafting table.
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        for (int i = 0; i < input.method_5439(); i++) {
            class_1799 stack = input.method_5441(i);
            if (!stack.method_7960()) player.method_31548().method_7398(stack);
        }
    }
}
