// Stand-in for Minecraft's class_6885 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_6885 {
}
