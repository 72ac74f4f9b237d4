// Stand-in for Minecraft's class_6880 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_6880 {
    public static class class_6883 {
    }
}
