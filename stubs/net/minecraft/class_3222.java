// Stand-in for Minecraft's class_3222 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3222 {
}
