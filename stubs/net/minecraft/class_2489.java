// Stand-in for Minecraft's class_2489 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2489 {
}
