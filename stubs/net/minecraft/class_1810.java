// Stand-in for Minecraft's class_1810 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1810 {
}
