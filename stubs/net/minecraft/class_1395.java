// Stand-in for Minecraft's class_1395 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1395 {
}
