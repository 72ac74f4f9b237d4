// Stand-in for Minecraft's class_1753 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1753 {
}
