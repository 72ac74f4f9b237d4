// Stand-in for Minecraft's class_7225 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_7225 {
    public static class class_7226 {
    }
    public static class class_7874 {
    }
}
