// Stand-in for Minecraft's class_2183 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2183 {
    public static class class_2184 {
    }
}
