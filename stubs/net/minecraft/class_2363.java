// Stand-in for Minecraft's class_2363 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2363 {
}
