// Stand-in for Minecraft's class_918 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_918 {
}
