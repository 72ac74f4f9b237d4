// Stand-in for Minecraft's class_1322 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1322 {
    public static class class_1323 {
    }
}
