// Stand-in for Minecraft's class_2480 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2480 {
}
