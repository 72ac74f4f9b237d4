// Stand-in for Minecraft's class_1665 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1665 {
    public static class class_1666 {
    }
}
