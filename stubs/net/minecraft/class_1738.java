// Stand-in for Minecraft's class_1738 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1738 {
    public static class class_8051 {
    }
}
