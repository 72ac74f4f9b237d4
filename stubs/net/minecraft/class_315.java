// Stand-in for Minecraft's GameOptions (class_315): the client's options the mod reads.
package net.minecraft;

public class class_315 {
    /** F1: the HUD is hidden. */
    public boolean field_1842;
}
