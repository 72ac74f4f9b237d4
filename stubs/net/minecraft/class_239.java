// Stand-in for Minecraft's class_239 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_239 {
    public static class class_240 {
    }
}
