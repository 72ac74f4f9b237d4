// Stand-in for Minecraft's class_2170 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2170 {
    public static class class_5364 {
    }
}
