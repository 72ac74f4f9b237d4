// Stand-in for Minecraft's class_5455 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_5455 {
}
