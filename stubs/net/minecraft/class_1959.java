// Stand-in for Minecraft's Biome (class_1959): a biome, known by its registry entry.
package net.minecraft;

public class class_1959 {
}
