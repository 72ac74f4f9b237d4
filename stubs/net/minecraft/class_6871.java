// Stand-in for Minecraft's class_6871 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_6871 {
}
