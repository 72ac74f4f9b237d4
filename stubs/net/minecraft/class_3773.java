// Stand-in for Minecraft's class_3773 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3773 {
    public static class class_6615 {
    }
}
