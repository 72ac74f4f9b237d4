// Stand-in for Minecraft's class_7290 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_7290 {
}
