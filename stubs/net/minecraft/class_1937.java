// Stand-in for Minecraft's class_1937 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1937 {
    public static class class_7867 {
    }
}
