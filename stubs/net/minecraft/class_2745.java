// Stand-in for Minecraft's class_2745 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2745 {
}
