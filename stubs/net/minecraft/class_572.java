// Stand-in for Minecraft's class_572 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_572 {
    public static class class_573 {
    }
}
