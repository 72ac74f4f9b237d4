// Stand-in for Minecraft's class_9779 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_9779 {
}
