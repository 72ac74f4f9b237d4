// Stand-in for Minecraft's class_9304 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_9304 {
    public static class class_9305 {
    }
}
