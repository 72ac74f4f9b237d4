/*
 * Opens a storage menu whose slots are backed by the given sword stack, building a new
 * EmeraldSwordInventory from that stack each time.
 */
package net.dallavio.weapontu.handler;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public class EmeraldSwordHandler {
    private EmeraldSwordHandler() {}

    public static void openUi(class_3222 player, class_1799 stack) {
        player.method_17355(new class_747(
                (syncId, playerInventory, playerEntity) -> new EmeraldSwordScreenHandler(syncId, playerInventory, new EmeraldSwordInventory(stack)),
                class_2561.method_43471("gui.weapontu.storage.emerald")
        ));
    }
}
