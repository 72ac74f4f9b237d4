// Stand-in for Minecraft's class_9290 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_9290 {
}
