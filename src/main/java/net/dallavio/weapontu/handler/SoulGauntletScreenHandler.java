/*
 * The chest menu of the soul gauntlet's head storage: three rows of nine slots backed by a
 * SoulGauntletInventory, followed by the player's inventory and hotbar. Each storage slot accepts
 * only what the inventory's method_5437 accepts (head blocks), for clicks and shift-clicks alike.
 * Closing the menu hands the close to the inventory, which writes the heads back onto the gauntlet
 * stack. The slots, shift-click and close are NecroGauntletScreenHandler's.
 */
package net.dallavio.weapontu.handler;

import net.minecraft.class_1661;

public class SoulGauntletScreenHandler extends NecroGauntletScreenHandler {
    public SoulGauntletScreenHandler(int syncId, class_1661 playerInventory, SoulGauntletInventory inventory) {
        super(syncId, playerInventory, inventory);
    }
}
