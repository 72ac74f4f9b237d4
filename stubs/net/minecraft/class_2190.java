// Stand-in for Minecraft's class_2190 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2190 {
}
