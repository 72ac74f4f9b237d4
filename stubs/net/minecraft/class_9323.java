// Stand-in for Minecraft's class_9323 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_9323 {
    public static class class_9324 {
    }
}
