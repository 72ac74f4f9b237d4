// Stand-in for Minecraft's class_7059 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_7059 {
    public static class class_7060 {
    }
}
