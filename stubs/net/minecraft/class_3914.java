// Stand-in for Minecraft's class_3914 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3914 {
}
