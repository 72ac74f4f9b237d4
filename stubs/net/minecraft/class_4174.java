// Stand-in for Minecraft's class_4174 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_4174 {
    public static class class_4175 {
    }
    public static class class_9423 {
    }
}
