// Stand-in for Minecraft's class_1304 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1304 {
    public static class class_1305 {
    }
}
