// Stand-in for Minecraft's class_9279 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_9279 {
}
