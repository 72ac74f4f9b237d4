// Stand-in for Minecraft's class_2510 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2510 {
}
