/*
 * The chest menu of the necro gauntlet's head storage: three rows of nine slots backed by a
 * NecroGauntletInventory, followed by the player's inventory and hotbar. Each storage slot accepts
 * only what the inventory's method_5437 accepts, so the head rules of NecroGauntletInventory also
 * hold for clicks and shift-clicks. Closing the menu hands the close to the inventory, which writes
 * the heads back onto the gauntlet stack. SoulGauntletScreenHandler is the same menu over a
 * SoulGauntletInventory.
 */
package net.dallavio.weapontu.handler;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

public class NecroGauntletScreenHandler extends class_1703 {
    /**
     * The storage of the gauntlet being edited. Its slots are handler indices 0-26; the player's
     * main inventory follows at 27-53 and the hotbar at 54-62.
     */
    private final class_1263 inventory;

    public NecroGauntletScreenHandler(int syncId, class_1661 playerInventory, NecroGauntletInventory inventory) {
        this(syncId, playerInventory, (class_1263) inventory);
    }

    protected NecroGauntletScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory) {
        super(class_3917.field_17326, syncId); // 9x3 grid
        this.inventory = inventory;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                final int index = col + row * 9;
                this.method_7621(new class_1735(inventory, index, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean method_7680(class_1799 stack) {
                        // Same rule as the inventory itself, asked for this very slot.
                        return NecroGauntletScreenHandler.this.inventory.method_5437(index, stack);
                    }
                });
            }
        }

        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 85 + row * 18));
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, 143));
        }
    }

    /**
     * Shift-click: a storage stack moves into the player's slots (hotbar side first), a player
     * stack moves into the storage, where only slots whose rule accepts it take it. Returns a copy
     * of the stack as it was, or the empty stack when nothing could move.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        class_1735 clicked = this.field_7761.get(slot);
        if (clicked == null || !clicked.method_7681()) return class_1799.field_8037;

        int storageSize = inventory.method_5439();
        class_1799 stack = clicked.method_7677();
        class_1799 original = stack.method_7972();
        if (slot < storageSize) {
            if (!this.method_7616(stack, storageSize, this.field_7761.size(), true)) return class_1799.field_8037;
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
     * Closing the menu closes the storage, which saves the heads onto the gauntlet.
     */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        inventory.method_5432(player);
    }
}
