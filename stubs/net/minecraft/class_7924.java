// Stand-in for Minecraft's class_7924 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_7924 {
}
