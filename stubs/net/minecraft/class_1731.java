// Stand-in for Minecraft's CraftingResultInventory (class_1731): the one-slot inventory holding a crafting result.
package net.minecraft;

public class class_1731 extends class_1277 {
    public class_1731() {
        super(1);
    }
}
