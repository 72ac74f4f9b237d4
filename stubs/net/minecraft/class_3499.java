// Stand-in for Minecraft's class_3499 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3499 {
    public static class class_3501 {
    }
    public static class class_5162 {
    }
}
