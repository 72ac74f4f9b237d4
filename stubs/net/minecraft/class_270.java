// Stand-in for Minecraft's class_270 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_270 {
    public static class class_271 {
    }
}
