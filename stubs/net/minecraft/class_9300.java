// Stand-in for Minecraft's UnbreakableComponent (class_9300): marks a stack as unbreakable.
package net.minecraft;

public record class_9300(boolean comp_2417) {
}
