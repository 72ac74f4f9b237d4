// Stand-in for Minecraft's class_6874 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_6874 {
}
