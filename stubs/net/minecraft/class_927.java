// Stand-in for Minecraft's class_927 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_927 {
}
