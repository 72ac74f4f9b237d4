/*
 * The menu of the emerald sword's storage. The storage has six slots, so it uses the 3x3 grid
 * menu: the first two rows of three are the EmeraldSwordInventory, the third row is three locked
 * filler slots that hold nothing and take nothing, so the client's nine-cell grid and this handler
 * keep the same slot numbering. The player's inventory and hotbar follow. Storage slots accept only
 * what the inventory's method_5437 accepts (emeralds and emerald blocks), for clicks and
 * shift-clicks alike. Closing the menu hands the close to the inventory, which writes the items
 * back onto the sword and turns their value into Sharpness.
 */
package net.dallavio.weapontu.handler;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

public class EmeraldSwordScreenHandler extends class_1703 {
    /**
     * Cells of the 3x3 grid; the storage fills the first six, the rest are fillers.
     */
    private static final int GRID_SIZE = 9;

    /**
     * The storage of the sword being edited: handler indices 0-5. The fillers are 6-8, the
     * player's main inventory 9-35 and the hotbar 36-44.
     */
    private final EmeraldSwordInventory inventory;
    /**
     * Always empty; backs the three filler cells of the grid's last row.
     */
    private final class_1263 filler;

    public EmeraldSwordScreenHandler(int syncId, class_1661 playerInventory, EmeraldSwordInventory inventory) {
        super(class_3917.field_17328, syncId); // 3x3 grid
        this.inventory = inventory;
        this.filler = new class_1277(GRID_SIZE - inventory.method_5439());

        for (int cell = 0; cell < GRID_SIZE; cell++) {
            int x = 62 + (cell % 3) * 18;
            int y = 17 + (cell / 3) * 18;
            if (cell < inventory.method_5439()) {
                final int index = cell;
                this.method_7621(new class_1735(inventory, index, x, y) {
                    @Override
                    public boolean method_7680(class_1799 stack) {
                        // Same rule as the inventory itself, asked for this very slot.
                        return EmeraldSwordScreenHandler.this.inventory.method_5437(index, stack);
                    }
                });
            } else {
                this.method_7621(new class_1735(filler, cell - inventory.method_5439(), x, y) {
                    @Override
                    public boolean method_7680(class_1799 stack) {
                        return false;
                    }

                    @Override
                    public boolean method_7674(class_1657 playerEntity) {
                        return false;
                    }
                });
            }
        }

        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, 142));
        }
    }

    /**
     * Shift-click: a storage stack moves into the player's slots (hotbar side first), a player
     * stack moves into the six storage slots, where only emeralds and emerald blocks fit. Filler
     * cells never move. Returns a copy of the stack as it was, or the empty stack when nothing
     * could move.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        class_1735 clicked = this.field_7761.get(slot);
        if (clicked == null || !clicked.method_7681()) return class_1799.field_8037;

        int storageSize = inventory.method_5439();
        class_1799 stack = clicked.method_7677();
        class_1799 original = stack.method_7972();
        if (slot < GRID_SIZE) {
            if (!this.method_7616(stack, GRID_SIZE, this.field_7761.size(), true)) return class_1799.field_8037;
        } else if (!this.method_7616(stack, 0, storageSize, false)) {
            return class_1799.field_8037;
        }
        clicked.method_7673(stack.method_7960() ? class_1799.field_8037 : stack);
        return original;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /**
     * Closing the menu closes the storage, which saves the items and the Sharpness level onto the
     * sword.
     */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        inventory.method_5432(player);
    }
}
