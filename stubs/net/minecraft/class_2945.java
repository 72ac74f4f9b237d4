// Stand-in for Minecraft's class_2945 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2945 {
    public static class class_9222 {
    }
}
