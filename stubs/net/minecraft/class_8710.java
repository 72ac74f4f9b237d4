// Stand-in for Minecraft's class_8710 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_8710 {
    public static class class_9154 {
    }
}
