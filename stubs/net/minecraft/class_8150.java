// Stand-in for Minecraft's class_8150 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_8150 {
}
