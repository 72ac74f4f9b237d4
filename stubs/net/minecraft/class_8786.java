// Stand-in for Minecraft's class_8786 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_8786 {
}
