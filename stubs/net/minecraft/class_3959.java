// Stand-in for Minecraft's class_3959 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3959 {
    public static class class_242 {
    }
    public static class class_3960 {
    }
}
