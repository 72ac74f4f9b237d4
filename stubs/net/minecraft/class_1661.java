// Stand-in for Minecraft's class_1661 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1661 {
}
