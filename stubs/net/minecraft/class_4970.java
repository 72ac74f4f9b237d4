// Stand-in for Minecraft's class_4970 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_4970 {
    public static class class_2251 {
    }
    public static class class_4971 {
    }
}
