// Stand-in for Minecraft's class_1829 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1829 {
}
