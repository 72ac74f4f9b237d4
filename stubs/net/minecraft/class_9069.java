// Stand-in for Minecraft's class_9069 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_9069 {
    public static class class_9070 {
    }
}
