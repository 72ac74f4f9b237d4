// Stand-in for Minecraft's class_9302 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_9302 {
}
