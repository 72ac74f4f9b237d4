// Stand-in for Minecraft's LootTable (class_52): named only through registry keys of loot tables.
package net.minecraft;

public class class_52 {
}
