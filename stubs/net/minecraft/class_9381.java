// Stand-in for Minecraft's class_9381 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_9381 {
}
