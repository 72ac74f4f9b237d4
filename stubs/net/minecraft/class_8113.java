// Stand-in for Minecraft's class_8113 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_8113 {
    public static class class_8114 {
    }
    public static class class_8115 {
    }
    public static class class_8122 {
    }
}
