// Stand-in for Minecraft's class_241 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_241 {
}
