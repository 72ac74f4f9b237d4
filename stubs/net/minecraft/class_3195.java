// Stand-in for Minecraft's class_3195 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3195 {
    public static class class_7149 {
    }
    public static class class_7150 {
    }
    public static class class_7302 {
    }
}
