// Stand-in for Minecraft's class_327 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_327 {
}
