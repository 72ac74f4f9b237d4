// Stand-in for Minecraft's class_3790 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3790 {
}
