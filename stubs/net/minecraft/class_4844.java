// Stand-in for Minecraft's class_4844 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_4844 {
}
