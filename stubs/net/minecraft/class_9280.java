// Stand-in for Minecraft's CustomModelDataComponent (class_9280): the custom model number of a stack.
package net.minecraft;

public record class_9280(int comp_2382) {
}
