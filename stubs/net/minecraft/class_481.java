// Stand-in for Minecraft's class_481 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_481 {
    public static class class_483 {
    }
}
