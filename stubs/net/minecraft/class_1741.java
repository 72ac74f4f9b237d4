// Stand-in for Minecraft's class_1741 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1741 {
    public static class class_9196 {
    }
}
