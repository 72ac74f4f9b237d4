// Stand-in for Minecraft's class_265 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_265 {
}
